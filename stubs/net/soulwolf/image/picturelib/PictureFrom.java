// Stand-in for PictureLib (net.soulwolf.image:pictureChoose fork; not served): where pictures are taken from.
package net.soulwolf.image.picturelib;

public enum PictureFrom {
    GALLERY,
    CAMERA
}
