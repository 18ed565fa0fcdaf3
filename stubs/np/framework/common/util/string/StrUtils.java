// Stand-in for the framework's StrUtils, which no registry serves: only the members this project calls.
package np.framework.common.util.string;

public final class StrUtils {

    private StrUtils() {}

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
