/*
 * Empty event type; only its class identifies it on the bus.
 */
package com.dalrivo.express.model.event;

public class RefreshEvent {
}
