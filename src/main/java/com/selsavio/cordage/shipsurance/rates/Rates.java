/*
 * Caches per-carrier insurance rates and refreshes them through a RatesDownloader on a background
 * task. A refresh is needed once the cache is a week old and credentials are present. The async
 * getter starts a refresh and returns the current list at once, while the sync getter starts one
 * and calls finish on that task before copying. A changed download replaces the list and is
 * announced through the notification center and to property change listeners. clear empties the
 * cache and makes the next read refresh.
 */
package com.selsavio.cordage.shipsurance.rates;

import com.selsavio.cordage.base.BackgroundTask;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.shipsurance.ShipsuranceException;
import com.selsavio.cordage.util.ActivityDisplayTaskProgressProvider;
import com.selsavio.cordage.util.MessageConsoleProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Rates {

    public static final String RatesDidChangeNotification = "RatesDidChangeNotification";

    /**
     * Seven days in milliseconds, 604,800,000, which fits in int arithmetic before it is widened
     * to long.
     */
    private static final long WEEK = 7 * 24 * 60 * 60 *1000;
    private List<CarrierRates> ratesPerCarrier;
    private boolean isUpdating = false;

    @Nullable
    private BackgroundTask task;
    private final Logger log = Logger.getLogger(getClass());
    private Date lastSuccessfulUpdateTime;
    private final RatesDownloader ratesDownloader;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    public static final String RATES_PER_CARRIER = "ratesPerCarrier";

    public Rates(RatesDownloader ratesDownloader) {
        super();
        this.ratesPerCarrier = new ArrayList<CarrierRates>();
        this.ratesDownloader = ratesDownloader;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Returns a copy, so a later replacement or clearing of the cache does not change the caller's
     * list.
     */
    public synchronized List<CarrierRates> getRatesPerCarrierAsync() {
        updateIfNeeded();

        return new ArrayList(ratesPerCarrier);
    }

    private boolean isUpdateNeeded() {
        return isRatesTooOld() && isCredentialsSet();
    }

    private void updateIfNeeded() {
        if (isUpdateNeeded()) {
            update();
            // don't process update, return immediate result
        }
    }

    private synchronized void update() {
        // If a refresh is already running, no second task is started.
        if (isUpdating) return;

        task = new BackgroundTask("Insurance rates update") {
            @Override
            public Object call() {
                try {
                    isUpdating = true;
                    doUpdate();
                } finally {
                    isUpdating = false;
                }
                return null;
            }

            @NotNull
            @Override
            public String getWorkTask() {
                return "Insurance rates update";
            }
        };

        task.setName("Insurance rates update");
        try {
            ActivityDisplayTaskProgressProvider.getInstance().getActivityDisplayTaskProgress().executeTask(task);
        } catch (Exception e) {
            log.error("Failed to exectute Insurance rates update update", e);
        }
    }

    /**
     * Works like the async getter but calls finish on the update task before copying; an exception
     * from finish is logged and the cached list is returned anyway.
     */
    public synchronized List<CarrierRates> getRatesPerCarrierSync() {
        if (isUpdateNeeded()) {
            this.update();
            try {
                task.finish();
            } catch (Exception e) {
                log.error(e, e);
            }
        }

        return new ArrayList(ratesPerCarrier);
    }

    private boolean isRatesTooOld() {
        // True when rates were never fetched or the last success is at least WEEK old; for
        // example, a success 8 days ago gives 691,200,000, which is at least 604,800,000.
        return (lastSuccessfulUpdateTime == null || (new Date().getTime() - lastSuccessfulUpdateTime.getTime() >= WEEK));
    }

    private void doUpdate() {
        if (!isCredentialsSet()) return;
        try {
            List<CarrierRates> rates = ratesDownloader.downloadRates();
            // Listeners are told only when the downloaded list differs from the cached one, but
            // the timestamp is refreshed either way.
            if (!rates.equals(ratesPerCarrier)) {
                ratesPerCarrier = rates;
                fireRatesChanged();
            }
            updateLastSuccessfullUpdateTime();
        } catch (ShipsuranceException e) {
            log.error(e, e);
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", "Insurance Rates", e.getMessage());
        }
    }

    public void updateLastSuccessfullUpdateTime() {
        this.lastSuccessfulUpdateTime = new Date();
    }

    private void fireRatesChanged() {
        NotificationCenter.defaultCenter().postNotification(RatesDidChangeNotification, this);
        // PropertyChangeSupport still fires when the old and new values are both null, so
        // listeners have to read the list again themselves.
        propertyChangeSupport.firePropertyChange(RATES_PER_CARRIER, null, null);
    }

    private boolean isCredentialsSet() {
        return ratesDownloader.isCredentialsSet();
    }

    public synchronized void clear() {
        clearRatesPerCarrier();
        // A null timestamp makes isRatesTooOld true, so the next read refreshes if credentials are
        // set.
        lastSuccessfulUpdateTime = null;
    }

    private void clearRatesPerCarrier() {
        ratesPerCarrier.clear();
        fireRatesChanged();
    }

}
