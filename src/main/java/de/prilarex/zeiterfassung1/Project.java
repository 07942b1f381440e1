/*
 * Plain holder for one project's fields, each kept as a string.
 */
package de.prilarex.zeiterfassung1;

public class Project {
    public String address;
    public String cnr;
    public String name;
    public String performedHours;
    public String debit;
}
