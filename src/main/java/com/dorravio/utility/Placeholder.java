/*
 * Empty final class; it declares no members and has no behaviour.
 */
package com.dorravio.utility;

public final class Placeholder
{
}
