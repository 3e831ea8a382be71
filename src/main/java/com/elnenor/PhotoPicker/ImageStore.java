package com.elnenor.PhotoPicker;

public class ImageStore {
}
