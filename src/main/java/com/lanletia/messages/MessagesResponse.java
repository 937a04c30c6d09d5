/*
 * Declares no fields or methods, so it carries no reply data.
 */
package com.lanletia.messages;

public class MessagesResponse {
}
