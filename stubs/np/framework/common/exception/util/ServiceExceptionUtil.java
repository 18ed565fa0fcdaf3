// Stand-in for the framework's ServiceExceptionUtil, which no registry serves: only the members this project calls.
package np.framework.common.exception.util;

import np.framework.common.exception.ErrorCode;
import np.framework.common.exception.ServiceException;

public final class ServiceExceptionUtil {

    private ServiceExceptionUtil() {}

    public static ServiceException exception(ErrorCode errorCode) {
        return new ServiceException(errorCode);
    }
}
