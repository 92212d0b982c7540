/*
 * Wraps the default EventBus behind static helpers and defines the event types as nested
 * subclasses of Event, so posters and subscribers share one bus. The Class-based post methods
 * build the event with its no-argument constructor, which every nested type here has. Sticky
 * events stay stored on the bus until removed and are delivered to subscribers that register
 * later.
 */
package com.obsatec.android.utils;

import com.obsatec.android.core.AddTorrentParams;
import com.obsatec.android.core.filetree.FilePriority;
import com.obsatec.android.core.filetree.TorrentContentFileTree;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Event {

    /**
     * Any failure, in creating the instance or while posting, is swallowed, so the event is
     * silently not delivered.
     */
    public static <T extends Event> void post(Class<T> clazz) {
        try {
            T event = clazz.newInstance();
            EventBus.getDefault().post(event);
        } catch (Throwable e) {}
    }

    /**
     * Unlike the Class-based form, exceptions thrown while posting reach the caller.
     */
    public static <T extends Event> void post(T event) {
        EventBus.getDefault().post(event);
    }

    public static <T extends Event> void postSticky(Class<T> clazz) {
        try {
            T event = clazz.newInstance();
            EventBus.getDefault().postSticky(event);
        } catch (Throwable e) {}
    }

    public static <T extends Event> void postSticky(T event) {
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Below for StickyEvents
     * @param event - sticky event to remove
     */
    public static void removeStickyEvent(Object event) {
        // Takes the posted instance, and once it is removed, later subscribers no longer receive
        // it.
        EventBus.getDefault().removeStickyEvent(event);
    }


    /**
     * default methods:
     */
    public static void register(Object subscriber) {
        // EventBus throws when a subscriber has no @Subscribe methods or is already registered.
        // Such errors are swallowed here, so registering twice does nothing.
        try {
            EventBus.getDefault().register(subscriber);
        } catch (Throwable e) {}
    }

    public static void unregister(Object subscriber) {
        try {
            EventBus.getDefault().unregister(subscriber);
        } catch (Throwable e) {}
    }

    /**************************************************
    * Events
    */

    public static class TorrentAdded extends Event {
        public String torrentId;
    }

    public static class TorrentAlreadyExistEvent extends Event {
        public String torrentId;
    }

    public static class TorrentFinished extends Event{}

    /** Задание первый раз начало скачиваться */
    public static class TorrentBeginDownloading extends Event{
        public String torrentId;
    }

    public static class ServiceFinished extends Event{}


    public static class BuildTorrentEvent extends Event {
    }

    public static class PlayVideoFileEvent extends Event {
        public String fileName;
    }

    public static class ChangePriorityEvent extends Event {
        public FilePriority priority;
        public List<TorrentContentFileTree> files;
    }

    public static class SaveTorrentChangesEvent extends Event {
    }

    public static class MagnetEvent extends Event {
        public String magnet;
    }

    public static class JsBackEvent extends Event {
    }

    public static class ScheduleExactAlarmPermissionEvent extends Event {

    }


    public static class AuthEvent extends Event {
    }

    public static class AdsAddTorrentEvent extends Event {
        public AddTorrentParams params;
    }

    public static class AdsQueryTextVideo extends Event {
        public String query;
        public String url;
    }

    public static class ShowAdsVideo extends Event{}

    public static class SkusUpdateEvent extends Event {}

    public static class SubUpdateEvent extends Event{}

    public static class PartnerApiFetchCompleted extends Event{

    }

    public static class FilterChangeEvent extends Event{

    }
}
