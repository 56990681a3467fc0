/*
 * Spring configuration that publishes two named IdentifierGenerator beans: idGenerator returns
 * random UUID strings, and ticketKeyGenerator returns 24-character keys drawn from lowercase
 * letters and digits.
 */
package com.lorlarix.footprints.business.calendar.content;

import java.security.SecureRandom;
import java.util.UUID;

import org.apache.commons.id.IdentifierGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The generators ContentItemProcessor uses: item uids and ticket keys.
 */
@Configuration
public class IdentifierGenerators {

    private static final int TICKET_KEY_LENGTH = 24;
    private static final char[] TICKET_KEY_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    @Bean(name = "idGenerator")
    public IdentifierGenerator idGenerator() {
        return () -> UUID.randomUUID().toString();
    }

    /**
     * Random keys of 24 lowercase letters and digits.
     */
    @Bean(name = "ticketKeyGenerator")
    public IdentifierGenerator ticketKeyGenerator() {
        // One SecureRandom is created per bean and shared by every key the lambda produces.
        final SecureRandom random = new SecureRandom();
        return () -> {
            StringBuilder key = new StringBuilder(TICKET_KEY_LENGTH);
            for (int i = 0; i < TICKET_KEY_LENGTH; i++) {
                // nextInt(36) gives each of the 36 characters an equal chance, so there are 36^24
                // possible keys.
                key.append(TICKET_KEY_CHARS[random.nextInt(TICKET_KEY_CHARS.length)]);
            }
            return key.toString();
        };
    }
}
