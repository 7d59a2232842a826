package ch.hin.cs.client.ui.controller;

/**
 * Base class of a Wizard
 */
public abstract class AbstractWizard {

    /**
     * Assigned by subclasses in their start methods; null until then.
     */
    protected DialogWindow wizard;
}
