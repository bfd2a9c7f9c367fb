/*
 * Fetches two watch-face files through Ion into a freshly cleared local folder, shows the first
 * file's progress on a NumberProgressBar and reports the outcome to an IResultListener. Each
 * public download method rebuilds both URLs with an encoded path and starts both downloads. It
 * then waits for them on a new thread, writes infos.xml beside them and posts success or failure.
 * The bar and listener live in fields of the one shared instance, which each call replaces, and
 * every view change and listener call goes through mAppExecutors.mainThread().
 */
package com.bratatia.miband8_watchface.ultils;

import static com.bratatia.miband8_watchface.ultils.CommonUtils.showLogDebug;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.koushikdutta.async.future.FailCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.bratatia.miband8_watchface.MyApplication;
import com.bratatia.miband8_watchface.interfaces.IResultListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DownloadUtils {

    private static DownloadUtils sInstance;
    public static final String KEY_PACKAGE_MI_APP = "com.xiaomi.hm.health";
    /**
     * The bar and listener of the latest call. Each download method overwrites both, so callbacks
     * still pending from an earlier download reach the newest bar and listener.
     */
    private NumberProgressBar mProgressBar;
    private IResultListener<Uri> mIResultListener = null;
    private AppExecutors mAppExecutors = new AppExecutors();


    /**
     * Creates the instance on first use. The second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static DownloadUtils getInstance() {
        if (sInstance == null) {
            synchronized (DownloadUtils.class) {
                if (sInstance == null) {
                    sInstance = new DownloadUtils();
                }
            }
        }
        return sInstance;
    }

    private DownloadUtils() {
    }

    /**
     * Tính toán phần trăm progress
     * @param current
     * @param total
     */
    private void calcProgressToView(long current, long total) {
        if (mAppExecutors != null) {
            mAppExecutors.mainThread().execute(() -> {
                if (mProgressBar != null) {
                    // Scales bytes to the bar's range: 512 of 2048 bytes on a bar with max 100
                    // gives (512/2048.0)*100 = 25. A total of 0 yields NaN or infinity, which the
                    // int cast turns into 0 or Integer.MAX_VALUE.
                    int progress = (int) ((current / (float) total) * mProgressBar.getMax());
                    mProgressBar.setProgress(progress);

                    // A hidden bar is shown again on any progress report.
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Downloads both files into a watch_skin_local/MiBand8_ntn folder, writes infos.xml beside
     * them and, from Android 11 on, copies all three through the document tree. It returns
     * silently, without calling the listener, on a null bar, context or listener or invalid URLs.
     * It waits on a worker thread, and the listener is called on the main thread.
     */
    public void downloadWithPathFolderDefault(String firstUrl, String secondUrl, NumberProgressBar numberProgressBar, DocumentFile rootWatchFaceFolders,
                                              IResultListener<Uri> iResultListener) {

        if (numberProgressBar == null || numberProgressBar.getContext() == null || iResultListener == null ||
                !CommonUtils.isStringDataValid(firstUrl) || !CommonUtils.isStringDataValid(secondUrl)) {
            return;
        }

        // Stored first so that the fail path below and the download callbacks can reach them.
        this.mProgressBar = numberProgressBar;
        this.mIResultListener = iResultListener;
        setVisibilityLoading(true);

        //Start
        String folderName = "watch_skin_local/";
        // SDK_INT above Q means API level 30 or later.
        boolean isAndroid11OrHigher = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
        String firstZipName = "MiBand8_ntn" + "." + FilenameUtils.getExtension(firstUrl);
        String secondZipName = "MiBand8_ntn" + "." + FilenameUtils.getExtension(secondUrl);
        showLogDebug(">>>" + firstUrl);

        // Gives the watch_skin_local subfolder under the app's external files directory, or null
        // when external storage is not available.
        File filesdir = numberProgressBar.getContext().getExternalFilesDir(folderName);
        if (filesdir == null) {
            showLogDebug("Fail File Path!");
            // No download starts on this path; the listener gets the message.
            setFailIResultListener("Fail File Path!");
        } else {
            // Before Android 11 the files go straight into the Mi app's folder; from Android 11 on they stay in our own folder and are copied later
            String pathFolderSkin = !isAndroid11OrHigher ? filesdir.getAbsolutePath().replace(numberProgressBar.getContext().getPackageName(), KEY_PACKAGE_MI_APP) :
                    filesdir.getAbsolutePath();
            // Below API 30 the package-name text in the path is swapped, so .../Android/data/<own
            // package>/files/watch_skin_local becomes
            // .../Android/data/<KEY_PACKAGE_MI_APP>/files/watch_skin_local. Every occurrence of
            // the package name is replaced.
            File folderSkin = new File(pathFolderSkin, "MiBand8_ntn");

            // Removing the old folder keeps files from an earlier download, such as one with
            // another extension, out of the new set. A delete failure is only logged.
            if (folderSkin.exists()) {
                try {
                    FileUtils.deleteDirectory(folderSkin);
                } catch (IOException e) {
                    showLogDebug(e.toString());
                }
            }

            // Ion writes into this folder, so it has to exist before the downloads start.
            folderSkin.mkdirs();

            File firstSkinDestination = new File(pathFolderSkin + "/MiBand8_ntn", firstZipName);
            File secondSkinDestination = new File(pathFolderSkin + "/MiBand8_ntn", secondZipName);
            String firstUrlHandled = firstUrl;
            String secondUrlHandled = secondUrl;
            try {
                URL firstUrlTmp = new URL(firstUrl);
                // Only protocol, host with its port, and path are rebuilt, and any query or fragment is
                // dropped. Spaces become %20 and slashes stay: "/a b/c.bin" gives "/a%20b/c.bin".
                // A malformed URL is used unchanged.
                firstUrlHandled = firstUrlTmp.getProtocol() + "://" + firstUrlTmp.getAuthority() + URLEncoder.encode(firstUrlTmp.getPath(), "UTF-8").replace("%2F", "/")
                        .replace("+", "%20");
            } catch (UnsupportedEncodingException | MalformedURLException e) {
                showLogDebug("error" + e.getMessage());
            }
            try {
                URL secondTmp = new URL(secondUrl);
                secondUrlHandled = secondTmp.getProtocol() + "://" + secondTmp.getAuthority() + URLEncoder.encode(secondTmp.getPath(), "UTF-8").replace("%2F", "/")
                        .replace("+", "%20");
            } catch (UnsupportedEncodingException | MalformedURLException e) {
                showLogDebug("error" + e.getMessage());
            }

            // Only this first download reports progress and has a fail callback, so the bar tracks
            // the first file alone.
            Future<File> firstOutput = Ion.with(mProgressBar.getContext())
                    .load(firstUrlHandled)
                    .noCache()
                    .progress((downloaded, total) -> {
                        showLogDebug("downloaded:" + downloaded + "/" + total);
                        this.calcProgressToView(downloaded, total);
                    })
                    .write(firstSkinDestination)

                    .fail(new FailCallback() {
                        // Hides the bar and reports the error. An exception with a null message
                        // hides the bar but reaches no listener.
                        @Override
                        public void fail(Exception e) throws Exception {
                            setVisibilityLoading(false);
                            if (e != null && e.getMessage() != null) {
                                showLogDebug(e.getMessage());
                                setFailIResultListener(e.getMessage());
                            }
                        }
                    });


            // The second file has no progress or fail callback; its failure shows up only when the
            // worker thread's get throws.
            Future<File> secondOutput = Ion.with(mProgressBar.getContext())
                    .load(secondUrlHandled)
                    .noCache()
                    .write(secondSkinDestination);

            // The waits run on a worker thread, so the caller's thread and the progress updates it
            // posts are not held up.
            new Thread(() -> {
                try {
                    // Each wait is up to 10 seconds, about 20 seconds in all. A timeout or failure
                    // of either file goes to the catch below.
                    File mediaResultFirst = firstOutput.get(10, TimeUnit.SECONDS);
                    File mediaResultSecond = secondOutput.get(10, TimeUnit.SECONDS);

                    // When either result is null, neither success nor failure is posted and the
                    // bar stays as it is.
                    if (mediaResultFirst != null && mediaResultSecond != null) {
                        // config xml
                        String configXMLFilePath = pathFolderSkin + "/MiBand8_ntn/infos.xml";
                        // Any XML error is only logged. The missing infos.xml then makes the
                        // exists check below skip the tree copy.
                        createXMLInfos(configXMLFilePath);

                        File fileConfig = new File(pathFolderSkin + "/MiBand8_ntn/infos.xml");
                        // On Android 11 and later copy the files into the Mi app's folder through the granted document tree
                        if (isAndroid11OrHigher && fileConfig.exists() && rootWatchFaceFolders != null && rootWatchFaceFolders.exists()) {
                            DocumentFile watch_skin_folder = null;
                            // Walks rootWatchFaceFolders/KEY_PACKAGE_MI_APP/files/watch_skin_local
                            // by name. If any level is missing, the copy is skipped without a
                            // report.
                            DocumentFile mi_health_folder = rootWatchFaceFolders.findFile(KEY_PACKAGE_MI_APP);

                            if (mi_health_folder != null && mi_health_folder.exists()) {
                                DocumentFile files_folder = mi_health_folder.findFile("files");

                                if (files_folder != null && files_folder.exists()) {
                                    watch_skin_folder = files_folder.findFile("watch_skin_local");

                                    if (watch_skin_folder != null && watch_skin_folder.exists()) {
                                        DocumentFile mi8_folder = watch_skin_folder.findFile("MiBand8_ntn");

                                        if (mi8_folder != null && mi8_folder.exists()) {
                                            // The old MiBand8_ntn document is deleted and a fresh
                                            // one created, so no earlier file remains beside the
                                            // new ones.
                                            mi8_folder.delete();
                                        }

                                        mi8_folder = watch_skin_folder.createDirectory("MiBand8_ntn");

                                        // An empty MIME type is passed, and the display names
                                        // match the local files.
                                        DocumentFile mi8_ntn_file = mi8_folder.createFile("", firstZipName);
                                        DocumentFile mi8_webp_file = mi8_folder.createFile("", secondZipName);
                                        DocumentFile mi8_info_file = mi8_folder.createFile("", "infos.xml");
                                        // Each copy writes the whole local file. A write error is
                                        // printed inside writeOSAndroid11 and not passed on.
                                        writeOSAndroid11(mi8_ntn_file, mediaResultFirst, numberProgressBar.getContext());
                                        writeOSAndroid11(mi8_webp_file, mediaResultSecond, numberProgressBar.getContext());
                                        writeOSAndroid11(mi8_info_file, fileConfig, numberProgressBar.getContext());
                                    }
                                }
                            }
                        }
                        // Success carries the first local file's Uri and is posted whether or not
                        // the tree copy ran; the bar is not hidden on this path.
                        setSuccessIResultListener(Uri.fromFile(mediaResultFirst));


                    }
                } catch (TimeoutException | InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    // A timeout has no message; the listener still hears of it and the bar goes.
                    if (e.getMessage() != null) {
                        showLogDebug(e.getMessage());
                    }
                    setVisibilityLoading(false);
                    setFailIResultListener(e.getMessage());
                }
            }).start();
        }
    }

    /**
     * Copies sourceFile's bytes into a document through a "w" file descriptor from the content
     * resolver. It does nothing below API 26 or when the document does not exist. The download
     * code calls it only at API 30 or later.
     */
    private void writeOSAndroid11(DocumentFile destinationFile, File sourceFile, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && destinationFile.exists()) {
            // Closing the stream, here also on an error, lets the document provider know you're done.
            try (ParcelFileDescriptor pfd = context.getContentResolver().
                        openFileDescriptor(destinationFile.getUri(), "w");
                 FileOutputStream fileOutputStream =
                        new FileOutputStream(pfd.getFileDescriptor())) {

                // The whole source file is read into memory before writing.
                byte[] buf = Files.readAllBytes(sourceFile.toPath());
                fileOutputStream.write(buf);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as downloadWithPathFolderDefault, with three differences. The files go to a
     * MiBand8 folder directly under the application's external files root and are named MiBand8
     * plus each URL's extension. They are never moved to another package's path or copied through
     * a document tree.
     */
    public void downloadWithNotifiPathFolderDefault(String firstUrl, String secondUrl, NumberProgressBar numberProgressBar,
                                                    IResultListener<Uri> iResultListener) {

        if (numberProgressBar == null || numberProgressBar.getContext() == null || iResultListener == null ||
                !CommonUtils.isStringDataValid(firstUrl) || !CommonUtils.isStringDataValid(secondUrl)) {
            return;
        }

        this.mProgressBar = numberProgressBar;
        this.mIResultListener = iResultListener;
        setVisibilityLoading(true);

        //Start
        String firstZipName = "MiBand8" + "." + FilenameUtils.getExtension(firstUrl);
        String secondZipName = "MiBand8" + "." + FilenameUtils.getExtension(secondUrl);
        showLogDebug(">>>" + firstUrl);

        // Uses MyApplication's context rather than the bar's; null means external storage is not
        // available.
        File filesdir = MyApplication.getInstance().getExternalFilesDir(null);
        if (filesdir == null) {
            showLogDebug("Fail File Path!");
            setFailIResultListener("Fail File Path!");
        } else {
            String pathFolderSkin = filesdir.getAbsolutePath();
            File folderSkin = new File(filesdir.getAbsolutePath(), "MiBand8");

            if (folderSkin.exists()) {
                try {
                    FileUtils.deleteDirectory(folderSkin);
                } catch (IOException e) {
                    showLogDebug(e.toString());
                }
            }

            folderSkin.mkdirs();

            File firstSkinDestination = new File(pathFolderSkin + "/MiBand8", firstZipName);
            File secondSkinDestination = new File(pathFolderSkin + "/MiBand8", secondZipName);
            String firstUrlHandled = firstUrl;
            String secondUrlHandled = secondUrl;
            try {
                URL firstUrlTmp = new URL(firstUrl);
                firstUrlHandled = firstUrlTmp.getProtocol() + "://" + firstUrlTmp.getAuthority() + URLEncoder.encode(firstUrlTmp.getPath(), "UTF-8").replace("%2F", "/")
                        .replace("+", "%20");
            } catch (UnsupportedEncodingException | MalformedURLException e) {
                showLogDebug("error" + e.getMessage());
            }
            try {
                URL secondTmp = new URL(secondUrl);
                secondUrlHandled = secondTmp.getProtocol() + "://" + secondTmp.getAuthority() + URLEncoder.encode(secondTmp.getPath(), "UTF-8").replace("%2F", "/")
                        .replace("+", "%20");
            } catch (UnsupportedEncodingException | MalformedURLException e) {
                showLogDebug("error" + e.getMessage());
            }

            Future<File> firstOutput = Ion.with(mProgressBar.getContext())
                    .load(firstUrlHandled)
                    .noCache()
                    .progress((downloaded, total) -> {
                        showLogDebug("downloaded:" + downloaded + "/" + total);
                        this.calcProgressToView(downloaded, total);
                    })
                    .write(firstSkinDestination)

                    .fail(new FailCallback() {
                        @Override
                        public void fail(Exception e) throws Exception {
                            setVisibilityLoading(false);
                            if (e != null && e.getMessage() != null) {
                                showLogDebug(e.getMessage());
                                setFailIResultListener(e.getMessage());
                            }
                        }
                    });


            Future<File> secondOutput = Ion.with(mProgressBar.getContext())
                    .load(secondUrlHandled)
                    .noCache()
                    .write(secondSkinDestination);

            // Waits up to 10 seconds for each file off the caller's thread, as in the method
            // above.
            new Thread(() -> {
                try {
                    File mediaResultFirst = firstOutput.get(10, TimeUnit.SECONDS);
                    File mediaResultSecond = secondOutput.get(10, TimeUnit.SECONDS);

                    if (mediaResultFirst != null && mediaResultSecond != null) {
                        // infos.xml is written before success is reported.
                        String configXMLFilePath = pathFolderSkin + "/MiBand8/infos.xml";
                        createXMLInfos(configXMLFilePath);
                        setSuccessIResultListener(Uri.fromFile(mediaResultFirst));
                    }
                } catch (TimeoutException | InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        showLogDebug(e.getMessage());
                    }
                    setVisibilityLoading(false);
                    setFailIResultListener(e.getMessage());
                }
            }).start();
        }


    }

    /**
     * Posts onSuccess through the main-thread executor. A null Uri is turned into a failure with
     * the message "Null uri".
     */
    private void setSuccessIResultListener(Uri uri) {
        if (uri == null) {
            setFailIResultListener("Null uri");
        } else {
            if (mIResultListener != null) {
                mAppExecutors.mainThread().execute(() -> mIResultListener.onSuccess(uri));
            }
        }

    }

    /**
     * Posts onFail through the main-thread executor, passing the message unchanged, null included.
     */
    private void setFailIResultListener(String message) {
        if (mIResultListener != null) {
            mAppExecutors.mainThread().execute(() -> mIResultListener.onFail(message));
        }
    }

    private void setVisibilityLoading(boolean visible) {
        if (mProgressBar != null) {
            // INVISIBLE keeps the bar's layout space, so hiding it does not shift the views around
            // it. Views change on the main thread only.
            mAppExecutors.mainThread().execute(() -> mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE));
        }
    }

    /**
     * Builds a DOM with a watch_skin_info root holding one name element with fixed text and
     * serialises it to path, replacing any file already there. Any error, such as a missing
     * folder, is logged and swallowed, so callers learn of it only by checking for the file.
     */
    private void createXMLInfos(String path) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.newDocument();

            //root element
            Element root = document.createElement("watch_skin_info");
            document.appendChild(root);

            //child element
            Element name = document.createElement("name");
            name.appendChild(document.createTextNode("Mi band 7"));
            root.appendChild(name);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource domSource = new DOMSource(document);
            StreamResult streamResult = new StreamResult(path);

            transformer.transform(domSource, streamResult);
        } catch (Exception e) {
            showLogDebug("error" + e.getMessage());
        }

    }

    /**
     * Queues a DownloadManager download of a fixed address into the public Downloads directory,
     * with fileName as the notification title. The system manager then runs it outside this class.
     */
    @SuppressLint("WrongConstant")
    private void createFolder(Context context, String fileName) {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Uri downloadUri = Uri.parse("https://cdn.example/storage/sample/34.gif");
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        // Wi-Fi only, and with roaming disallowed below, so on mobile data the download waits.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setTitle(fileName)
                .setDescription("apk downloading")
                .setAllowedOverRoaming(false)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/Miband7/");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);

    }


}
