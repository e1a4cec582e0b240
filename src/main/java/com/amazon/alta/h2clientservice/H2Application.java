/*
 * Holds the process-wide singletons for the client service. When the process starts, onCreate
 * stores the application context and builds one controller, manager, model, reconciler and
 * workflow factory. Other code reaches them through static getters, which return null until
 * onCreate has run. isDebuggable needs the stored context and caches its first answer for the rest
 * of the process.
 */
package com.amazon.alta.h2clientservice;

import android.app.Application;
import android.content.Context;

import com.amazon.alta.h2clientservice.factories.H2ControllerFactory;
import com.amazon.alta.h2clientservice.factories.H2ManagerFactory;
import com.amazon.alta.h2clientservice.factories.H2ModelFactory;
import com.amazon.alta.h2clientservice.factories.H2ReconcilerFactory;
import com.amazon.alta.h2clientservice.factories.H2WorkflowFactory;
import com.amazon.alta.h2clientservice.factories.IControllerFactory;
import com.amazon.alta.h2clientservice.factories.IManagerFactory;
import com.amazon.alta.h2clientservice.factories.IModelFactory;
import com.amazon.alta.h2clientservice.factories.IReconcilerFactory;
import com.amazon.alta.h2clientservice.factories.IWorkflowFactory;
import com.amazon.alta.h2shared.utils.BuildUtils;

public class H2Application extends Application {
    private static Context mAppContext;

    private static IControllerFactory mControllerFactory;
    private static IManagerFactory mManagerFactory;
    private static IModelFactory mModelFactory;
    private static IReconcilerFactory mReconcilerFactory;
    private static IWorkflowFactory mWorkflowFactory;

    /**
     * A Boolean object rather than a primitive so that null can mean "not computed yet".
     */
    private static Boolean mDebuggable;

    @Override
    public void onCreate() {
        super.onCreate();

        // The Application itself is kept as the context, so it lives as long as the process and
        // cannot leak a shorter-lived component.
        mAppContext = this;

        mControllerFactory = new H2ControllerFactory();
        mManagerFactory = new H2ManagerFactory();
        mModelFactory = new H2ModelFactory();
        mReconcilerFactory = new H2ReconcilerFactory();
        mWorkflowFactory = new H2WorkflowFactory();
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static IControllerFactory getControllerFactory() {
        return mControllerFactory;
    }

    public static IManagerFactory getManagerFactory() {
        return mManagerFactory;
    }

    public static IModelFactory getModelFactory() {
        return mModelFactory;
    }

    public static IReconcilerFactory getReconcilerFactory() {
        return mReconcilerFactory;
    }

    public static IWorkflowFactory getWorkflowFactory() {
        return mWorkflowFactory;
    }

    /**
     * Throws IllegalStateException if called before onCreate has stored the context. Otherwise it
     * asks BuildUtils once and returns the cached value on every later call.
     */
    public static boolean isDebuggable() {
        if (mAppContext == null) {
            throw new IllegalStateException("H2Application not yet initialized.");
        }
        if (mDebuggable == null) {
            mDebuggable = BuildUtils.isDebuggable(mAppContext);
        }
        return mDebuggable;
    }
}
