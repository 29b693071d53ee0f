package eu.cysatix.timote.helper;

/**
 * The application's shared image downloader, handed out by tiMote.getIDLInstance(). It holds no
 * state yet.
 */
public class ImageDownloader {
}
