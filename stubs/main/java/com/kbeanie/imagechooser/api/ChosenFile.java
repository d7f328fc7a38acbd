/*
 * Stand-in for ChosenFile of the kbeanie Image Chooser library (com.kbeanie.imagechooser), which no
 * registry serves. SingleResultActivity only receives it, so it holds nothing but the copied file.
 */
package com.kbeanie.imagechooser.api;

/**
 * The copy FileChooserManager.submit made of the chosen file.
 */
public class ChosenFile {

    private final String mFilePath;

    ChosenFile(String filePath) {
        mFilePath = filePath;
    }
}
