/*
 * A live wallpaper that fills the screen with a grid of square photos taken from the photo
 * history, with an optional dark overlay image laid on top. The service keeps the current list of
 * photo paths and follows PhotoHistory changes. The engine sizes the grid when the surface
 * changes, draws each photo into an off-screen frame bitmap as its callback arrives, then copies
 * that frame and the overlay to the surface. restartLoading redraws every tile from index 0 and is
 * triggered by visibility, start commands and photo changes.
 */
package com.selvezo.android.app.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.util.DisplayUtils;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.util.photos.PhotoHistory;

import java.util.ArrayList;
import java.util.List;

public class WhereToGetWallpaperService extends WallpaperService implements PhotoHistory.Listener {
    /**
     * Photo i fills tile i. The list is replaced whole when the history changes, never edited in
     * place.
     */
    private List<String> photoPaths;
    /**
     * Only the most recently created engine is kept; start commands and photo changes reach only
     * that one.
     */
    private WallpaperEngine engine;

    @Override
    public void onCreate() {
        super.onCreate();
        PhotoHistory history = SessionManager.getInstance().getImageCache();
        history.setListener(this);
        photoPaths = history.getPhotos();
        Analytics.trackServiceEvent(this, "wallpaper", "create", getUserName(), 1L);
    }

    @Override
    public Engine onCreateEngine() {
        engine = new WallpaperEngine();
        return engine;
    }

    @Override
    public void onDestroy() {
        SessionManager.getInstance().getImageCache().setListener(null);
        Analytics.trackServiceEvent(this, "wallpaper", "create", getUserName(), 0L);
        super.onDestroy();
    }

    @Override public void onPhotosChanged(List<String> list) {
        photoPaths = list;
        if(engine!=null)
            engine.restartLoading();
    }

    private String getUserName() {
        User u = SessionManager.getInstance().getUser();
        return u!=null ? u.getName() : "loggedOut";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(engine!=null)
            engine.restartLoading();
        return super.onStartCommand(intent, flags, startId);
    }

    private class WallpaperEngine extends Engine {
        private final Paint paint = new Paint();
        /**
         * Starting values until onSurfaceChanged computes them; the step is always tileSize plus a
         * 10px gap.
         */
        private int tileSize = 220;
        private int tileStep = 230;
        /**
         * drawTask runs on the thread that created the engine, through this handler.
         */
        private final Handler h = new Handler();
        private final ArrayList<WallpaperTile> tiles = new ArrayList<>();
        private Canvas frameCanvas;
        private Bitmap frameBitmap;
        private Bitmap darkLayerBitmap;

        public WallpaperEngine() {
            super();
            initPaint();
            // The grid is still empty here, so this first pass loads nothing. Tiles exist only
            // after onSurfaceChanged.
            h.post(drawTask);
        }

        private void initPaint() {
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(10);
        }

        private final Runnable drawTask = new Runnable() {
            public void run() {
                restartLoading();
            }
        };

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Becoming visible reloads all tiles. Hiding cancels only a task not yet run; loads
            // already running still finish, and drawFrame skips the surface while the wallpaper is
            // hidden.
            if (visible)
                h.post(drawTask);
            else
                h.removeCallbacks(drawTask);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            h.removeCallbacks(drawTask);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // add columns until a tile is at most 500px wide
            int numColumns = 2;
            tileSize = width / numColumns;
            while(tileSize >500) {
                numColumns++;
                tileSize = width / numColumns;
            }
            tileStep = tileSize + 10;
            buildTiles(width, height, DisplayUtils.getActionBarHeight(WhereToGetWallpaperService.this));
            frameBitmap = null;
            // A fresh, blank frame matches the new surface size, so tiles drawn for the old grid
            // do not carry over.
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas();
            frameCanvas.setBitmap(frameBitmap);

            loadDarkLayer(width, height);
            restartLoading();
        }

        /**
         * The overlay is scaled to the full screen. On OutOfMemoryError it becomes null and frames
         * are drawn without it.
         */
        private void loadDarkLayer(final int width, final int height) {
            Builders.Any.B request = Ion.with(getBaseContext()).load("content://com.selvezo.android.app.contentprovider.PhotoContentProvider/cover_wallpaper.png");
            request.asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap bitmap) {
                    setDarkLayer(bitmap);
                }

                private void setDarkLayer(Bitmap bitmap) {
                    if (bitmap != null) {
                        try {
                            darkLayerBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                        } catch (OutOfMemoryError e) {
                            darkLayerBitmap = null;
                            Analytics.logMessage("WHERETOGET_WALLPAPER", "memory error trying to resize the dark layer");
                        }
                    }
                }
            });
        }

        private void buildTiles(int screenWidth, int screenHeight, int actionBarHeight) {
            tiles.clear();
            int tileIndex = 0;
            // Indices run row by row from below the action bar. With width 1080 and step 370, x
            // takes 0, 370 and 740, so each row has 3 tiles and the last one spills past the edge.
            for(int y=actionBarHeight; y<screenHeight; y+=tileStep) {
                for(int x=0; x<screenWidth; x+=tileStep) {
                    WallpaperTile tile = new WallpaperTile(tileIndex, x, y);
                    tiles.add(tile);
                    tileIndex++;
                }
            }
        }
        
        private void loadTilesFrom(int startIndex) {
            for(WallpaperTile tile : tiles) {
                if(tile.index >= startIndex )
                    loadTile(tile);
            }
        }

        /**
         * A tile whose index has no photo is skipped and keeps whatever the frame bitmap already
         * holds.
         */
        private void loadTile(final WallpaperTile tile) {
            if(tile.index >= photoPaths.size())
                return;
            String uri =  photoPaths.get(tile.index);
            Builders.Any.B request = Ion.with(WhereToGetWallpaperService.this).load(uri);
            request.asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap bitmap) {
                    try {
                        if (bitmap != null) {
                            // Uses tileSize as it is when the callback runs. drawFrame still runs
                            // when the bitmap is null, which simply reposts the current frame.
                            Bitmap resized = Bitmap.createScaledBitmap(bitmap, tileSize, tileSize, false);
                            if (resized != null && frameCanvas != null)
                                frameCanvas.drawBitmap(resized, tile.x, tile.y, paint);
                        }
                        drawFrame();
                    } catch (OutOfMemoryError o) {
                        Analytics.logMessage("WHERETOGET_WALLPAPER", "memory error trying to resize the picture");
                    }
                }
            });
        }

        private void restartLoading() {
            loadTilesFrom(0);
        }

        /**
         * Locks the surface only while it is visible, and unlocks in finally only if the lock
         * succeeded. A released surface or a missing canvas is logged instead of crashing the
         * wallpaper process.
         */
        public void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                if (isVisible()) {
                    c = holder.lockCanvas();
                    if (c != null) {
                        c.drawBitmap(frameBitmap, 0, 0, paint);
                        if (darkLayerBitmap != null)
                            c.drawBitmap(darkLayerBitmap, 0, 0, paint);
                    }
                }
            } catch(IllegalStateException i) {
                Analytics.logError("WHERETOGET_WALLPAPER", "surface already released", i);
            } catch(NullPointerException e) {
                Analytics.logError("WHERETOGET_WALLPAPER", "error with canvas", e);
            } finally {
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
        }
    }
}
