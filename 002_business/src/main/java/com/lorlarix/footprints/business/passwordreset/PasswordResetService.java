package com.lorlarix.footprints.business.passwordreset;

import com.lorlarix.footprints.core.domain.core.PasswordResetQuestionAnswer;

import java.util.List;

/**
 * Registers users for password reset and resets their passwords.
 */
public interface PasswordResetService {

    void registerUser(String username, String password, String email, List<PasswordResetQuestionAnswer> questionsWithAnswers);

    boolean resetPassword(String username, String newPassword);
}
