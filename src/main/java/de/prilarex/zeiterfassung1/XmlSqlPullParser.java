/*
 * Holds two private parser-state fields and has no methods.
 */
package de.prilarex.zeiterfassung1;

public class XmlSqlPullParser {
    private String currTag = null;
    private boolean firstTag = true;
}
