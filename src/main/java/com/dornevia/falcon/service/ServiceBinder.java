package com.dornevia.falcon.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Static helpers pairing bind and unbind for a service.
 */
public class ServiceBinder {

    /**
     * Unbinds service class;
     *
     * @param context     Context to use for unbinding service.
     * @param connection  Connection with service.
     */
    public static void unbind(Context context, ServiceConnection connection) {
        // Must use the same connection passed to bind, or the platform rejects the unbind.
        context.unbindService(connection);
    }

    /**
     * Bind service class.
     *
     * @param context     Context to use for binding service.
     * @param connection  Connection to service.
     * @param serviceClass Service class to bind.
     */
    public static void bind(Context context, ServiceConnection connection, Class<?> serviceClass) {
        Intent serviceIntent = new Intent(context, serviceClass);

        // Bind service, creating it if it is not running yet.
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

}
