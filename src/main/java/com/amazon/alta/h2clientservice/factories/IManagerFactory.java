package com.amazon.alta.h2clientservice.factories;

import com.amazon.alta.h2clientservice.database.DatabaseOpenHelper;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2shared.helpers.AndroidUserHelper;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.helpers.ImageDownloader;
import com.amazon.alta.h2shared.helpers.UserHelper;

/**
 * The central factory which produces all other Manager system classes (such as {@link DatabaseOpenHelper}, {@link UserHelper},
 * etc.). This group of managers is easily accessed by any other classes through public methods of this factory. Any
 * classes interfacing with the database should access it through the {@link DatabaseOpenHelper} retrieved via this
 * factory!
 */
public interface IManagerFactory {

    /**
     * Returns the current instance of {@link DatabaseOpenHelper} for retrieving the database.
     *
     * @return current instance of {@link DatabaseOpenHelper}
     * @see DatabaseOpenHelper
     */
    DatabaseOpenHelper getDatabaseOpenHelper();

    /**
     *
     * @return the current instance of {@link ConfigHelper}
     */
    ConfigHelper getConfigHelper();

    /**
     * Returns the app's current instance of {@link HH2Service}, which makes requests to HH2 servers.
     *
     * @return current instance of {@link HH2Service}
     * @see HH2Service
     */
    HH2Service getHH2Service();

    /**
     * Returns the currently configured {@link UserHelper}.
     *
     * @return current instance of {@link UserHelper}
     * @see UserHelper
     */
    UserHelper getUserHelper();

    /**
     *
     * @return the app's current configuration of {@link AndroidUserHelper}
     */
    AndroidUserHelper getAndroidUserHelper();

    /**
     *
     * @return Returns the app's current configuration of {@link ImageDownloader}.
     */
    ImageDownloader getImageDownloader();
}
