package com.amazon.alta.h2clientservice.factories;

import android.content.Context;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.database.DatabaseOpenHelper;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2shared.LazyObject;
import com.amazon.alta.h2shared.helpers.AndroidUserHelper;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.helpers.ImageDownloader;
import com.amazon.alta.h2shared.helpers.MAPHelper;
import com.amazon.alta.h2shared.helpers.ReflectionHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager;

/**
 * The central factory which produces all other Manager system classes (such as {@link DatabaseOpenHelper}, {@link UserHelper},
 * etc.). This group of managers is easily accessed by any other classes through public methods of this factory. Any
 * classes interfacing with the database should access it through the {@link DatabaseOpenHelper} retrieved via this
 * factory!
 */
public final class H2ManagerFactory implements IManagerFactory {

    /**
     * Takes no arguments here, so it has no dependency on the other managers.
     */
    private final LazyObject<DatabaseOpenHelper> mDatabaseOpenHelper = new LazyObject<DatabaseOpenHelper>() {
        @Override protected DatabaseOpenHelper create() { return new DatabaseOpenHelper(); }
    };

    /**
     * Building the ConfigHelper first creates the AndroidUserHelper. Both need
     * H2Application.getAppContext() to be ready.
     */
    private final LazyObject<ConfigHelper> mConfigHelper = new LazyObject<ConfigHelper>() {
        @Override protected ConfigHelper create() {
            Context context = H2Application.getAppContext();
            return new ConfigHelper(
                    context,
                    getAndroidUserHelper());
        }
    };

    /**
     * Package-private and without a getter, so outside this package the MAPHelper is reached only
     * through the UserHelper. Its account managers and attribute store are bound to the
     * application context.
     */
    final LazyObject<MAPHelper> mMAPHelper = new LazyObject<MAPHelper>() {
        @Override protected MAPHelper create() {
            Context context = H2Application.getAppContext();
            return new MAPHelper(new MAPAccountManager(context),
                                 new MultipleAccountManager(context),
                                 CustomerAttributeStore.getInstance(context));
        }
    };

    private final LazyObject<HH2Service> mHH2Service = new LazyObject<HH2Service>() {
        @Override protected HH2Service create() { return new HH2Service(); }
    };

    /**
     * The {@link UserHelper} instance, built on {@link MAPHelper}. New UserHelpers can be used by
     * modifying the initialization logic in this LazyObject.
     */
    private final LazyObject<UserHelper> mUserHelper = new LazyObject<UserHelper>() {
        // Java evaluates arguments left to right, so creation runs in this order: MAPHelper, then
        // AndroidUserHelper, then ConfigHelper, which reuses the AndroidUserHelper already built.
        @Override protected UserHelper create() {
            return new UserHelper(
                    mMAPHelper.get(),
                    getAndroidUserHelper(),
                    getConfigHelper());
        }
    };

    private final LazyObject<AndroidUserHelper> mAndroidUserHelper = new LazyObject<AndroidUserHelper>() {
        // A new ReflectionHelper is passed in when this helper is created.
        @Override protected AndroidUserHelper create() {
            return new AndroidUserHelper(
                    H2Application.getAppContext(),
                    new ReflectionHelper());
        }
    };

    private final LazyObject<ImageDownloader> mImageDownloader = new LazyObject<ImageDownloader>() {
        @Override protected ImageDownloader create() {
            return new ImageDownloader();
        }
    };

    /**
     * Returns the current instance of {@link DatabaseOpenHelper} for retrieving the database.
     * @return current instance of {@link DatabaseOpenHelper}
     * @see DatabaseOpenHelper
     */
    @Override
    public DatabaseOpenHelper getDatabaseOpenHelper() {
        return mDatabaseOpenHelper.get();
    }

    /**
     * Returns the app's current instance of {@link ConfigHelper} which provides access to environment configuration
     * variables.
     * @return current instance of {@link ConfigHelper}
     * @see ConfigHelper
     */
    @Override
    public ConfigHelper getConfigHelper() {
        return mConfigHelper.get();
    }

    /**
     * Returns the app's current instance of {@link HH2Service}, which makes requests to HH2 servers.
     * @return current instance of {@link HH2Service}
     * @see HH2Service
     */
    @Override
    public HH2Service getHH2Service() {
        return mHH2Service.get();
    }

    /**
     * Returns the currently configured {@link UserHelper}.
     * <p>
     * Default configuration uses {@link MAPHelper}.
     *
     * @return current instance of {@link UserHelper}
     * @see UserHelper
     */
    @Override
    public UserHelper getUserHelper() {
        return mUserHelper.get();
    }

    /**
     * Returns the app's current configuration of {@link AndroidUserHelper}.
     *
     * @return the current instance of {@link AndroidUserHelper}.
     */
    @Override
    public AndroidUserHelper getAndroidUserHelper() {
        return mAndroidUserHelper.get();
    }

    /**
     * Returns the app's current configuration of {@link ImageDownloader}.
     *
     * @return the current instance of {@link ImageDownloader}
     */
    @Override
    public ImageDownloader getImageDownloader() {
        return mImageDownloader.get();
    }

}
