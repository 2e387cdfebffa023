/*
 * Declares one method that returns a list of string items.
 */
package unnamed;

import java.util.List;

public interface ItemSource {
    public List<String> getItems();
}
