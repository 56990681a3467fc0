-- Notifications, e-mail requests, the SOAP API, portals, password reset, sign-up, surveys and chat (notify).
-- Seed ids 90000-94999.

-- Chat: a channel's messages go with the channel (the chat-channel clean-up job removes channels that have messages).
ALTER TABLE :fp_schema.chat_message DROP CONSTRAINT fk_chat_message_chat_channel_id;
ALTER TABLE :fp_schema.chat_message ADD CONSTRAINT fk_chat_message_chat_channel_id FOREIGN KEY (chat_channel_id) REFERENCES :fp_schema.chat_channel ON DELETE CASCADE;

-- The SOAP API settings of the tenant partition (ExternalApiConfigurationService): the defaults of
-- ExternalApiConfigurationSettings apply (API disabled, URLs and the endpoint at http://localhost:8080).
INSERT INTO :fp_schema.cfg_object (cfg_object_id, cfg_object_type, owner_id) VALUES (90001, 'EXTERNAL_API_SYSTEM_CONFIGURATION', 1);
