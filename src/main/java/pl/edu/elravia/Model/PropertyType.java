/*
 * Kind tag returned by Property and PropertyInstance; relations use REL.
 */
package pl.edu.elravia.Model;

public enum PropertyType {
    REL, ATTR, INST
}
