/*
 * Empty abstract class that declares no members for subclasses to inherit.
 */
package com.callalin.platform.ui.service;

public abstract class ServiceBase {
}
