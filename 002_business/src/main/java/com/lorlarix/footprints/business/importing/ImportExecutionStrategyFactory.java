/*
 * Maps the runtime type of an ImportOperation to the Spring bean that executes it, looking the
 * bean up by name in the application context held by BusinessSpringContext. The caller then passes
 * the operation to the returned strategy and runs it.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.business.importing.ci.ImportCIExecutionStrategy;
import com.lorlarix.footprints.business.importing.contact.ImportContactExecutionStrategy;
import com.lorlarix.footprints.business.importing.relationship.ImportCIRelationshipsExecutionStrategy;
import com.lorlarix.footprints.business.importing.solution.ImportSolutionExecutionStrategy;
import com.lorlarix.footprints.business.importing.user.ImportUserExecutionStrategy;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.core.ImportContactOperation;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportRecordOperation;
import com.lorlarix.footprints.core.domain.core.ImportSolutionOperation;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;

import org.springframework.stereotype.Component;

@Component
public class ImportExecutionStrategyFactory
{

    /**
     * Checks run in order and the first matching instanceof wins, so an operation type that
     * matches two checks gets the earlier bean. A null operation matches none of them and reaches
     * the exception. Each lookup goes through the context, so the bean scope decides whether a new
     * instance is returned.
     */
    public ImportExecutionStrategy getExecutor(ImportOperation importOperation)
    {
        if(importOperation instanceof ImportUserOperation)
        {
            return BusinessSpringContext.getApplicationContext().getBean("importUserExecutionStrategy", ImportUserExecutionStrategy.class);
        }
        else if(importOperation instanceof ImportContactOperation)
        {
            return BusinessSpringContext.getApplicationContext().getBean("importContactExecutionStrategy", ImportContactExecutionStrategy.class);
        }
        else if(importOperation instanceof ImportSolutionOperation)
        {
            return BusinessSpringContext.getApplicationContext().getBean("importSolutionExecutionStrategy", ImportSolutionExecutionStrategy.class);
        }
        else if(importOperation instanceof ImportRecordOperation)
        {
            return BusinessSpringContext.getApplicationContext().getBean("importRecordExecutionStrategy", ImportRecordExecutionStrategy.class);
        }
        else if(importOperation instanceof ImportCIOperation)
        {
            return BusinessSpringContext.getApplicationContext().getBean("importCIExecutionStrategy", ImportCIExecutionStrategy.class);
        }
        else if(importOperation instanceof ImportCIRelationshipsOperation)
        {
            return BusinessSpringContext.getApplicationContext().getBean("importCIRelationshipsExecutionStrategy", ImportCIRelationshipsExecutionStrategy.class);
        }
        // Thrown for any operation type not listed above. The exception has no message.
        throw new UnsupportedOperationException();
    }
}
