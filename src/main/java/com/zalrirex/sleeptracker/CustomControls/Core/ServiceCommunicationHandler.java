package com.zalrirex.sleeptracker.CustomControls.Core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to and starts a service for the given context, then reports the binder through
 * eventCallbacks.
 */
public class ServiceCommunicationHandler {

    public interface EventCallbacks {
        public void serviceConnected(IBinder binder);
    }

    /* class members */
    private Intent serviceIntent;
    private int flags;
    private Context sender;
    private Class<?> serviceClass;
    public EventCallbacks eventCallbacks;
    private boolean serviceConnected;
    private ServiceConnection serviceConnection;

    /*
    * ServiceCommunicationHandler()
    *   constructor
    */
    public ServiceCommunicationHandler(Context sender, int flags, Class<?> serviceClass) {
        this.sender = sender;
        this.serviceClass = serviceClass;
        this.flags = flags;

        // The connected flag is set only here and cleared only by stopService. A disconnect from
        // the system leaves it true.
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceConnected = true;
                if (eventCallbacks != null) {
                    eventCallbacks.serviceConnected(service);
                }
            }

            public void onServiceDisconnected(ComponentName name) {

            }
        };
    }

    /*
    * startService()
    *   binds and starts the service
    */
    public void startService() {
        serviceIntent = new Intent(sender, serviceClass);
        try {
            // Binding comes first so serviceConnected can fire. That callback arrives
            // asynchronously, after this method returns.
            sender.bindService(serviceIntent, serviceConnection, flags);
            sender.startService(serviceIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
    * stopService()
    *   unbinds and stops the service
    */
    public void stopService() {
        serviceIntent = new Intent(sender, serviceClass);
        try {
            // The connection is unbound before stopping. Exceptions (such as unbinding a connection
            // that is no longer bound) are ignored, and the flag is cleared either way.
            sender.unbindService(serviceConnection);
            sender.stopService(serviceIntent);
        } catch (Exception ex) {
        }
        serviceConnected = false;
    }

    public boolean isConnected() {
        return serviceConnected;
    }
}
