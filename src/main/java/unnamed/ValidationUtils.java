/*
 * Checks that accept null: a string is blank when it is null or only whitespace after trimming,
 * and a collection is empty when it is null or has size zero.
 */
package unnamed;

import java.util.Collection;

public class ValidationUtils {
    public static boolean isBlank(String input){
        return ( input == null || input.trim().isEmpty());
    }

    public static boolean isNotBlank(String input){
        return !isBlank(input);
    }
    
    public static boolean isEmpty(Collection<?> list){
    	return ( list == null || list.size() <=0);
    }
    
    public static boolean isNotEmpty(Collection<?> list){
    	return !isEmpty(list);
    }
}
