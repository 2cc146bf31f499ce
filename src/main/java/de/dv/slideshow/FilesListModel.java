/*
 * Holds the ordered files shown by a Swing list and implements ListModel by hand. Insert, remove
 * and clear change the backing ArrayList and then notify each registered ListDataListener. The
 * mutators are synchronized, while reads and listener registration are not. getFiles hands out the
 * backing list itself, so changes made through it send no events.
 */
package de.dv.slideshow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Modell für eine Liste von Bildpfaden von Type {@link File}.
 */
public class FilesListModel implements ListModel {

    private List<File> files;
    private List<ListDataListener> listeners;

    public FilesListModel() {
        this.files = new ArrayList<File>();
        this.listeners = new ArrayList<ListDataListener>();
    }

    public File getFile(int index) {
        return files.get(index);
    }

    public List<File> getFiles() {
        return files;
    }

    public synchronized void addFiles(File[] filesToAdd, int index) {
        if (filesToAdd == null || filesToAdd.length == 0) {
            return;
        }
        // The index is clamped to 0..size. For example, -3 becomes 0, and 10 on a 4-item list
        // becomes 4, which appends.
        index = Math.max(index, 0);
        if (index > files.size()) {
            index = files.size();
        }
        // The inserts go back to front at one fixed index, which keeps the array's order.
        // Inserting [a,b,c] at 2 places c, then b before it, then a, giving a,b,c at 2..4, and to
        // = 2+3-1 = 4.
        int to = index + filesToAdd.length - 1;
        for (int i = filesToAdd.length - 1; i >= 0; i--) {
            files.add(index, filesToAdd[i]);
        }
        for (ListDataListener l : listeners) {
            l.intervalAdded(new ListDataEvent(this,
                    ListDataEvent.INTERVAL_ADDED, index, to));
        }
    }

    public synchronized void addFiles(List<File> filesToAdd, int index) {
        if (filesToAdd == null || filesToAdd.size() == 0) {
            return;
        }
        index = Math.max(index, 0);
        if (index > files.size()) {
            index = files.size();
        }
        // This works the same as the array overload, with the same clamping, order-preserving
        // insert and event range.
        int to = index + filesToAdd.size() - 1;
        for (int i = filesToAdd.size() - 1; i >= 0; i--) {
            files.add(index, filesToAdd.get(i));
        }
        for (ListDataListener l : listeners) {
            l.intervalAdded(new ListDataEvent(this,
                    ListDataEvent.INTERVAL_ADDED, index, to));
        }
    }

    public synchronized void removeFiles(int[] indices) {
        if (indices.length == 0) {
            return;
        }
        // The caller's array is sorted in place. Removing from the highest index down keeps the
        // lower indices valid: {5,2} sorts to {2,5}, then 5 and then 2 are removed.
        Arrays.sort(indices);
        int from = indices[0];
        // The range is taken before removal. It runs from the smallest removed index to the old
        // last index, covering every row that shifted.
        int to = files.size() - 1;

        for (int i = indices.length - 1; i >= 0; i--) {
            files.remove(indices[i]);
        }
        for (ListDataListener l : listeners) {
            l.contentsChanged(new ListDataEvent(this,
                    ListDataEvent.INTERVAL_ADDED, from, to));
        }
    }

    public synchronized void clear() {
        if (files.size() == 0) {
            return;
        }
        int from = 0;
        // The last index is read before clearing, because the size is 0 afterwards.
        int to = files.size() - 1;

        files.clear();

        for (ListDataListener l : listeners) {
            l.intervalRemoved(new ListDataEvent(this,
                    ListDataEvent.INTERVAL_ADDED, from, to));
        }
    }

    @Override
    public void addListDataListener(ListDataListener l) {
        // Null and duplicate registrations are ignored, so each listener is notified once per
        // change.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }

    @Override
    public Object getElementAt(int index) {
        return files.get(index);
    }

    @Override
    public int getSize() {
        return files.size();
    }
}
