/*
 * Single-method contract through which an action reports its kind name.
 */
package oracle.wlm.rulefacts;

/**
 * An action whose automatic execution a policy may authorise, by the name of its kind.
 */
public interface Authorizable
{
    String getActionKind();
}
