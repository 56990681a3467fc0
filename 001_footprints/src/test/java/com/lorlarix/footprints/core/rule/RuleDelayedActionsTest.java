package com.lorlarix.footprints.core.rule;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The side effects a rule action delays to the end of the transaction (as the send-mail action does, through the
 * delayed actions holder of the rules): run once the transaction has committed, dropped when it rolls back.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class RuleDelayedActionsTest {

	@Autowired
	private PlatformTransactionManager _transactionManager;

	@Test
	public void delayedActionsRunAfterTheCommitOnly() {
		List<String> done = new ArrayList<String>();
		DelayedActionsRepository repository = new DelayedActionsRepository();
		TransactionTemplate transaction = new TransactionTemplate(_transactionManager);

		transaction.execute(status -> {
			repository.addDelayedAction(() -> done.add("committed"), RuleDelayedActionPhase.END_OF_TRANSACTION);
			done.add("in transaction");
			return null;
		});
		transaction.execute(status -> {
			repository.addDelayedAction(() -> done.add("rolled back"), RuleDelayedActionPhase.END_OF_TRANSACTION);
			status.setRollbackOnly();
			return null;
		});
		assertEquals(Arrays.asList("in transaction", "committed"), done);
	}
}
