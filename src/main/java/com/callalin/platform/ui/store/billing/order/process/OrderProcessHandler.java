/*
 * Empty abstract class that declares no members for subclasses to inherit.
 */
package com.callalin.platform.ui.store.billing.order.process;

public abstract class OrderProcessHandler {
}
