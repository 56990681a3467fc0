/*
 * Groups the option enums used by email-sending rules: message importance, the email type used for
 * assignees, and the kind of recipient. Each enum implements TranslatableEnum with a numeric id, a
 * display name and an annotated translation key. Only EmailImportance adds more: a priority code
 * and a lookup by display name. The interface itself declares no methods.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public interface NotificationServiceWrapper {

    enum EmailImportance implements TranslatableEnum {
        @EnumTranslationId("rules.emailimportance.low")
        LOW(0, "Low", "5"),
        @EnumTranslationId("rules.emailimportance.normal")
        NORMAL(1, "Normal", "3"),
        @EnumTranslationId("rules.emailimportance.high")
        HIGH(2, "High", "1");

        private final Integer _id;
        private final String _name;
        /**
         * The priority codes are "5" for LOW, "3" for NORMAL and "1" for HIGH, so the code falls
         * as the id rises.
         */
        private final String _priorityCode;

        private EmailImportance(Integer id, String name, String priority) {
            this._id = id;
            this._name = name;
            this._priorityCode = priority;
        }

        @Override
        public Integer getId() {
            return _id;
        }

        @Override
        public String getName() {
            return _name;
        }

        public String getPriorityCode() {
            return _priorityCode;
        }

        /**
         * Matches the display name exactly and case-sensitively, not the constant name. "High"
         * gives HIGH, while "HIGH", null or any unknown text gives null, so callers must handle a
         * null result.
         */
        public static EmailImportance getByName(String name) {
            for (EmailImportance emailImportance : values()) {
                if (emailImportance.getName().equals(name)) {
                    return emailImportance;
                }
            }
            return null;
        }
    }

    /**
     * The ids run 0, 1 and 2 for STANDARD, PAGER and WIRELESS, in declaration order.
     */
    enum EmailTypeForSendingToAssignees implements TranslatableEnum {
        @EnumTranslationId("rules.emailtypeforsendingtoassignees.standard")
        STANDARD(0, "Standard"),
        @EnumTranslationId("rules.emailtypeforsendingtoassignees.pager")
        PAGER(1, "Pager"),
        @EnumTranslationId("rules.emailtypeforsendingtoassignees.wireless")
        WIRELESS(2, "Wireless");

        private final Integer _id;
        private final String _name;

        EmailTypeForSendingToAssignees(Integer id, String name) {
            this._id = id;
            this._name = name;
        }

        @Override
        public Integer getId() {
            return _id;
        }

        @Override
        public String getName() {
            return _name;
        }
    }

    /**
     * SUPERVISOR, LAST_AGENT and SUBMITTER have a {0} placeholder in their names, which has to be
     * filled in before the name is shown as it is.
     */
    enum SendEmailActionRecipient implements TranslatableEnum {
        @EnumTranslationId("rules.sendemailactionrecipient.specified")
        SPECIFIED(0, "Specified addresses"),
        @EnumTranslationId("rules.sendemailactionrecipient.field")
        FIELD(1, "Addresses in a field"),
        @EnumTranslationId("rules.sendemailactionrecipient.assignees")
        ASSIGNEES(2, "Assignees"),
        @EnumTranslationId("rules.sendemailactionrecipient.supervisor")
        SUPERVISOR(3, "Supervisor of {0}"),
        @EnumTranslationId("rules.sendemailactionrecipient.teamlead")
        TEAMLEAD(4, "Team leader of assigned Teams"),
        @EnumTranslationId("rules.sendemailactionrecipient.lastagent")
        LAST_AGENT(5, "Last Agent to edit {0}"),
        @EnumTranslationId("rules.sendemailactionrecipient.submitter")
        SUBMITTER(6, "{0} submitter"),
        @EnumTranslationId("rules.sendemailactionrecipient.linked")
        LINKED(7, "Addresses in a linked record"),
        @EnumTranslationId("rules.sendemailactionrecipient.approvers")
        APPROVERS(8, "Send to approvers on associated approval state"),
        @EnumTranslationId("rules.sendemailactionrecipient.votesubmitter")
        VOTE_SUBMITTER(9, "Send to the vote submitter"),
        @EnumTranslationId("rules.sendemailactionrecipient.approversnotvotedyet")
        APPROVERS_NOT_VOTED_YET(10, "Send to approvers that have not yet voted"),
        @EnumTranslationId("rules.sendemailactionrecipient.assigneesinlinked")
        ASSIGNEES_IN_LINKED(11, "Assignees in a linked record");

        /**
         * The ids run from 0 to 11 in declaration order, with no gaps.
         */
        private final Integer _id;
        private final String _name;

        private SendEmailActionRecipient(Integer id, String name) {
            this._id = id;
            this._name = name;
        }

        @Override
        public Integer getId() {
            return _id;
        }

        @Override
        public String getName() {
            return _name;
        }
    }
}
