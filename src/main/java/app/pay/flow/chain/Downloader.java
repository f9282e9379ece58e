package app.pay.flow.chain;

/**
 * Marks the image loader's source of remote images; OkHttpDownloader is the one in use.
 */
public interface Downloader {
}
