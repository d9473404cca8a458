/*
 * Serializable base for knob changes; each subclass decides in apply what changing its knob means.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * One change of a knob of the system, ready to be applied by the proposal that holds it.
 */
public abstract class KnobChgCommon implements Serializable
{
    private static final long serialVersionUID = 1L;

    public abstract void apply();
}
