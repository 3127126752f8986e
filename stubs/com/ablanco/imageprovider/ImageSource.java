// Stand-in for ImageSource of the ImageProvider library, which no registry serves.
package com.ablanco.imageprovider;

public enum ImageSource {
    CAMERA, GALLERY
}
