/*
 * Common view of a property: its short name, its owning concepts and its kind.
 */
package pl.edu.elravia.Model;

import java.util.Set;

public interface Property {

    String getShortName();

    Set<Concept> getOwners();

    PropertyType getPropType();

}
