// Stand-in for the permission aspect module: on SDK >= 23 an @XdjaPermission method asks its permissions of
// its activity (answer: that activity's onRequestPermissionsResult); below 23 the method runs.
package com.ralvalor.aspectjmodule;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.ralvalor.aspectjmodule.annotation.XdjaPermission;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class XdjaPermissionAspect {
    public static final int REQUEST_CODE = 1;

    @Around("execution(@com.ralvalor.aspectjmodule.annotation.XdjaPermission * *(..)) && @annotation(permission)")
    public Object requestPermissions(ProceedingJoinPoint joinPoint, XdjaPermission permission) throws Throwable {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions((Activity) joinPoint.getThis(), permission.permissions(), REQUEST_CODE);
            return null;
        }
        return joinPoint.proceed();
    }
}
