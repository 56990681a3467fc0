/*
 * Runs against the core Spring beans and the data source set in the environment properties, so it
 * needs a reachable database. Two tests audit messages inside a NOTIFICATION component context and
 * a SEND_NOTIFICATION activity, then read them back by item id, class name and definition id. The
 * third reads a component id from a plain JDBC row after a NULL column. Items take ids from
 * System.nanoTime() so rows left by earlier runs do not match the queries.
 */
package com.lorlarix.footprints.core.audittrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntry;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.core.SystemComponentEnumUserType;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultAuditTrailServiceTest {

    @Autowired
    private AuditTrailService _auditTrailService;

    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    @Test
    public void auditsTwoBusinessEventsOfAnItemAndFindsThemByTheItem() {
        // Using nanoTime makes a stored id unlikely, and itemId + 1 gives the second item its own
        // id. The exact count of 2 asserted below depends on both being unique to this run.
        final long itemId = System.nanoTime();
        final Long definitionId = Long.valueOf(4242L);
        final DynamicItem item = new DynamicItem(definitionId);
        item.setId(Long.valueOf(itemId));
        final DynamicItem otherItem = new DynamicItem(definitionId);
        otherItem.setId(Long.valueOf(itemId + 1));

        // Auditing runs inside the component context so the activity is recorded with
        // NOTIFICATION, which is asserted later. endAuditActivity sits in finally so the activity
        // is closed even when auditing throws.
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.NOTIFICATION, () -> {
            _auditTrailService.beginAuditActivity("SEND_NOTIFICATION", item.getId());
            try {
                _auditTrailService.auditBusinessEvents(Arrays.asList(new AuditMessage("AUDIT_TEST_SENT", "to alice"),
                        new AuditMessage("AUDIT_TEST_SENT", "to bob")), item);
                // This event shares the activity but has another id, so it must not appear in the
                // item's results. That is why the expected count is two and not three.
                _auditTrailService.auditBusinessEvent(new AuditMessage("AUDIT_TEST_SENT", "to carol"), otherItem);
            } finally {
                _auditTrailService.endAuditActivity("SEND_NOTIFICATION");
            }
            return null;
        });

        // The query passes AggregateDynamicItem's class name and definition 4242, and the
        // assertions expect it to return the entries audited for item.
        final List<AuditEntry> entries = _auditTrailService.findAllByObjectParams(item.getId(), AggregateDynamicItem.class.getName(),
                definitionId);
        assertEquals(2, entries.size());
        // Expects creation order: alice first, then bob.
        assertEquals("to alice", ((AuditMessage) entries.get(0)).getParameter1());
        assertEquals("to bob", ((AuditMessage) entries.get(1)).getParameter1());
        assertEquals("AUDIT_TEST_SENT", ((AuditMessage) entries.get(1)).getAuditMessageTemplate().getTemplateCode());
        assertEquals(SystemComponent.NOTIFICATION, entries.get(0).getAuditActivity().getComponent());
        assertEquals("SEND_NOTIFICATION", entries.get(0).getAuditActivity().getTemplateCode());
        // Both entries must belong to the one activity opened between begin and end.
        assertTrue(entries.get(0).getAuditActivity().getId().equals(entries.get(1).getAuditActivity().getId()));
        // With nulls as the last two arguments, the count must match the two entries found above.
        assertEquals(Long.valueOf(2L), _auditTrailService.countAuditEntriesByObjectParams(item.getId(),
                AggregateDynamicItem.class.getName(), definitionId, null, null));
    }

    @Test
    public void pagesAnItemsHistoryByPageIndex() {
        final DynamicItem item = new DynamicItem(Long.valueOf(4242L));
        item.setId(Long.valueOf(System.nanoTime()));

        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.NOTIFICATION, () -> {
            _auditTrailService.beginAuditActivity("SEND_NOTIFICATION", item.getId());
            try {
                _auditTrailService.auditBusinessEvents(Arrays.asList(new AuditMessage("AUDIT_TEST_SENT", "to alice"),
                        new AuditMessage("AUDIT_TEST_SENT", "to bob"), new AuditMessage("AUDIT_TEST_SENT", "to carol")), item);
            } finally {
                _auditTrailService.endAuditActivity("SEND_NOTIFICATION");
            }
            return null;
        });

        // Read as page index 1 with page size 2, newest first. Carol, bob and alice give a first
        // page of carol and bob, so the second page holds only alice.
        final List<AuditEntry> secondPage = _auditTrailService.findByObjectParamsDesc(item.getId(),
                AggregateDynamicItem.class.getName(), Long.valueOf(4242L), null, null, 1, 2);
        assertEquals(1, secondPage.size());
        assertEquals("to alice", ((AuditMessage) secondPage.get(0)).getParameter1());
    }

    /**
     * An audit row's component is read after its data change action, which may be NULL.
     */
    @Test
    public void readsTheStoredComponentAfterANullColumn() throws Exception {
        // The query builds a one-row result with a NULL text column and the NOTIFICATION id as an
        // integer, with no table needed.
        try (Connection conn = _dataSource.getConnection(); Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT CAST(NULL AS varchar) AS data_change_action, "
                        + SystemComponent.NOTIFICATION.getId() + " AS component_id")) {
            rs.next();
            // This read leaves the result set's wasNull state true just before the user type reads
            // the next column.
            rs.getString("data_change_action");
            // The component must come back as NOTIFICATION, not null, even though the previous
            // read was NULL. The session and owner arguments are null.
            assertEquals(SystemComponent.NOTIFICATION,
                    new SystemComponentEnumUserType().nullSafeGet(rs, new String[] {"component_id"}, null, null));
        }
    }
}
