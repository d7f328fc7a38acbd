/*
 * Stand-in for FileChooserListener of the kbeanie Image Chooser library (com.kbeanie.imagechooser),
 * which no registry serves: the two callbacks SingleResultActivity implements.
 */
package com.kbeanie.imagechooser.api;

/**
 * Told by FileChooserManager.submit about the outcome, from a worker thread.
 */
public interface FileChooserListener {

    void onFileChosen(ChosenFile chosenFile);

    void onError(String reason);
}
