/*
 * Common view of an asserted property value, exposing its values, property name and kind.
 */
package pl.edu.elravia.Model;

import java.util.List;
import java.util.Set;

public interface PropertyInstance {

    List<String> getValue();

    List<String> getValue(String name);

    PropertyType getPropType(String name);

    String getPropertyName();

    Set<String> getProperties();

}
