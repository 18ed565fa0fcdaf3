// Stand-in for the framework's web exception handling, which no registry serves:
// a ServiceException is answered as a CommonResult with its code and message.
package np.framework.web;

import np.framework.common.exception.ServiceException;
import np.framework.common.pojo.CommonResult;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler(ServiceException.class)
    public CommonResult<?> serviceExceptionHandler(ServiceException ex) {
        return CommonResult.error(ex.getCode(), ex.getMessage());
    }
}
