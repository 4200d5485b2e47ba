package com.brivivio.radar;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Exposes the stored bookmarks as LiveData. Every write goes through BookmarkRepository.
 */
public class RadarViewModel extends AndroidViewModel {
    private BookmarkRepository repository;

    private LiveData<List<Bookmark>> vehicles;

    public RadarViewModel(Application application) {
        super(application);

        repository = new BookmarkRepository(application);
        // Fetched once, so every observer of this ViewModel shares the same LiveData across
        // configuration changes.
        vehicles = repository.getAllBookmarks();
    }

    LiveData<List<Bookmark>> getVehicles() {
        return vehicles;
    }

    public void addVehicle(Bookmark bus) {
        repository.insert(bus);
    }
    public void removeVehicles(Bookmark... buses) {
        repository.deleteAll(buses);
    }
    public void updateVehicle(Bookmark bus) {
        repository.update(bus);
    }

    /**
     * Converts the list to an array so it takes the same path as setVehicles.
     */
    public void replaceVehicles(List<Bookmark> vehicles) {
        setVehicles(vehicles.toArray(new Bookmark[0]));
    }

    public void setVehicles(Bookmark... buses) {
        repository.updateAll(buses);
    }

    LiveData<Bookmark> findStopByRouteAndCode(String route, String code) {
        return repository.findByRouteAndStop(route, code);
    }

    LiveData<Bookmark> findStopByRoute(String route) {
        return repository.findByRouteWithoutStop(route);
    }

    LiveData<Bookmark> findStopByCode(String stopCode) {
        return repository.findByStopWithoutRoute(stopCode);
    }
}
