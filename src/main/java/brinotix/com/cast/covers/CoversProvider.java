/*
 * Matches ROM names to cover image URLs by counting keywords shared with a remote list of cover
 * filenames, and falls back to a locally saved PNG. The list is fetched at most once a day and
 * stored in SharedPreferences as comma-joined lines. It is then parsed into entries that lookups
 * scan under a lock. Resolved URLs are cached per ROM name, the not-found marker included, and
 * listeners are told whenever the entries are rebuilt. saveCover writes bitmaps on one background
 * thread into the directory that the fallback reads.
 */
package brinotix.com.cast.covers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.vicastnes.R;

import org.apache.commons.io.FilenameUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import brinotix.com.cast.romcache.RomEntity;

public class CoversProvider {

  private static final String TAG = CoversProvider.class.getSimpleName();

  /**
   * Notified by updateEntries after each rebuild, in registration order.
   */
  private final List<ChangeListener> listeners = new ArrayList<>();

  /**
   * Rebuilt by updateEntries and scanned by computation-thread lookups; both lock on this list
   * itself.
   */
  private final List<CoverEntry> entries = new ArrayList<>();

  /**
   * Maps a ROM name to its resolved URL or to the NOT_EXISTING_COVER_URL marker. A miss is
   * remembered and not scored again, and the map is not cleared when the entries are rebuilt.
   */
  private final Map<String, String> cachedUrls = new HashMap<>();

  private final SharedPreferences preferences;

  private final File coversDir;

  /**
   * A single worker, so saveCover writes run one at a time in submission order.
   */
  private final Executor executor = Executors.newFixedThreadPool(1);

  private final Context context;

  public CoversProvider(Context context) {
    this.context = context;
    this.preferences = context.getSharedPreferences("CoversProviderSharedPreferences", Context.MODE_PRIVATE);

    coversDir = new File(context.getFilesDir(), "covers");

    // The stored config is parsed first so lookups work before or without a network fetch.
    updateEntries();
    loadConfig();
  }

  private Observable<String> findCoverUrl(final RomEntity entity) {

    // A cache hit emits at once on the subscriber's thread; a miss scores every entry on the
    // computation scheduler.
    if (cachedUrls.containsKey(entity.computeName())) {
     return Observable.just(cachedUrls.get(entity.computeName()));

    } else {

      return Observable.fromCallable(new Callable<String>() {
        @Override
        public String call() {
          // A name with no usable keywords scores zero against every entry and ends at the marker.
          final TreeSet<String> keywords = extractKeywords(entity.computeName());
          int maxCommonWords = 0;
          CoverEntry maxCommonWordsEntry = null;
          synchronized (entries) {
            for (CoverEntry entry : entries) {
              TreeSet<String> set = new TreeSet<>(keywords);
              set.retainAll(entry.keywords);
              int size = set.size();
              if (size > maxCommonWords) {
                maxCommonWords = size;
                maxCommonWordsEntry = entry;
              }
            }
          }

          // The best entry must share more than half the ROM's keywords, and ties keep the earlier
          // entry. With 4 keywords, 4/2 is 2, so 3 must be shared; with 3 keywords integer
          // division gives 1, so 2 are enough.
          if (maxCommonWordsEntry != null && maxCommonWords > keywords.size() / 2) {
            return maxCommonWordsEntry.url;
          } else {
            return "NOT_EXISTING_COVER_URL";
          }
        }
      }).subscribeOn(Schedulers.computation()).flatMap(new Func1<String, Observable<String>>() {
        @Override
        public Observable<String> call(final String s) {
          // The result hops to the main thread before it is cached, so the only write to
          // cachedUrls always runs there.
          return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
              cachedUrls.put(entity.computeName(), s);
              return s;
            }
          }).subscribeOn(AndroidSchedulers.mainThread());
        }
      });
    }
  }

  private String getConfig() {
    return preferences.getString("CONFIG", "");
  }

  private long getLastConfigLoadingTime() {
    return preferences.getLong("LAST_CONFIG_LOADING_TIME", 0);
  }

  private void loadConfig() {
    // Skips the fetch while the saved timestamp is under a day old; the default of 0 always lets
    // the first fetch run.
    if (System.currentTimeMillis() - getLastConfigLoadingTime() < TimeUnit.DAYS.toMillis(1)) {
      return;
    }

    Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> observer) {
        BufferedReader reader = null;
        try {
          URL url = new URL(context.getString(R.string.covers_base_url) + "/" + "covers_config.txt");

          HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

          reader = new BufferedReader(
            new InputStreamReader(connection.getInputStream()));
          String line = null;
          StringBuilder stringBuilder = new StringBuilder("");
          boolean first = true;

          // Lines are joined with commas to match the split in updateEntries, so the lines a.png
          // and b.png are stored as a.png,b.png.
          while ((line = reader.readLine()) != null) {
            if (!first)
              stringBuilder.append(",");
            first = false;
            stringBuilder.append(line);
          }

          observer.onNext(stringBuilder.toString());
          observer.onCompleted();
        } catch (IOException e) {
          Log.w(TAG, e);
        } finally {
          if (reader != null) {
            try {
              reader.close();
            } catch (IOException e) {
              Log.w(TAG, e);
            }
          }
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
      @Override
      public void onError(Throwable t) {

      }

      @Override
      public void onCompleted() {

      }

      @Override
      public void onNext(String s) {
        saveConfig(s);
        // The time is saved only after a successful fetch, which is what limits downloads to one
        // per day.
        saveLastLoadingTime(System.currentTimeMillis());
        updateEntries();
      }
    });

  }

  private void updateEntries() {
    // With no stored config the split yields one empty name, which has no keywords and so never
    // matches.
    String[] coversCsv = getConfig().split(",");

    List<CoverEntry> entries = new ArrayList<>();
    for (String covername : coversCsv) {
      String url = context.getString(R.string.covers_base_url) + "/" + covername;
      TreeSet<String> keyWords = extractKeywords(covername);
      entries.add(new CoverEntry(url, keyWords));
    }
    // Replaces the contents in place, under the lock that lookups hold. Listeners are notified
    // even when the list is unchanged, including during construction when none are registered.
    synchronized (this.entries) {
      this.entries.clear();
      this.entries.addAll(entries);
    }

    for (ChangeListener listener : listeners) {
      listener.onChanged();
    }
  }

  private void saveConfig(String config) {
    preferences.edit().putString("CONFIG", config).apply();
  }

  private void saveLastLoadingTime(long timeMillis) {
    preferences.edit().putLong("LAST_CONFIG_LOADING_TIME", timeMillis).apply();
  }

  private TreeSet<String> extractKeywords(String s) {
    TreeSet<String> result = new TreeSet<>();

    StringBuilder word = new StringBuilder("");
    // The trailing space makes the last word go through the separator branch. Example: "Super
    // Mario Bros. 3.nes" loses its extension and is lowercased, giving {bros, mario, super}; "3"
    // is dropped because it has a single character.
    final String value = (FilenameUtils.removeExtension(s) + " ").toLowerCase();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (Character.isAlphabetic(c) || Character.isDigit(c)) {
        word.append(c);
      } else {
        String keyword = word.toString();
        // Drops empty tokens left by adjacent separators, one-character tokens and five short stop
        // words.
        if (keyword.length() > 1 &&
          !keyword.equals("in") &&
          !keyword.equals("on") &&
          !keyword.equals("of") &&
          !keyword.equals("the") &&
          !keyword.equals("at")
        ) {
          result.add(keyword);
        }
        word.delete(0, word.length());
      }
    }

    return result;
  }

  public void addListener(ChangeListener listener) {
    listeners.add(listener);
  }

  public Observable<String> getCoverUrl(final RomEntity entity) {
    return findCoverUrl(entity).map(new Func1<String, String>() {
      @Override
      public String call(String s) {
        // The marker means no remote match, so a PNG saved under the ROM name is used instead. If
        // there is none, the exception thrown here becomes the stream's onError.
        if (s.equals("NOT_EXISTING_COVER_URL")) {

          File file = new File(coversDir, entity.computeName() + ".png");
          if (file.exists()) {
            return "file://" + file.getPath();
          } else {
            throw new RuntimeException("Cover doesn't exist at all.");
          }
        } else {
          return s;
        }
      }
    });
  }

  public boolean hasCover(RomEntity entity) {
    // Only the cache is consulted, not the entries, so a ROM that was never looked up reports true
    // only if its local PNG exists.
    if (cachedUrls.containsKey(entity.computeName())) {
      String coverUrl = cachedUrls.get(entity.computeName());
      if (!"NOT_EXISTING_COVER_URL".equals(coverUrl)) {
        return true;
      }
    }
    File file = new File(coversDir, entity.computeName() + ".png");
    return file.exists();

  }

  public void removeListener(ChangeListener listener) {
    listeners.remove(listener);
  }

  public void saveCover(final RomEntity entity, final Bitmap bitmap) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        OutputStream os = null;
        try {
          // The directory is created only here. The results of mkdirs and createNewFile are
          // ignored, so a failure shows up as an IOException when the stream opens.
          if (!coversDir.exists()) {
            coversDir.mkdirs();
          }
          File file = new File(coversDir, entity.computeName() + ".png");
          if (!file.exists()) {
            file.createNewFile();
          }
          os = new BufferedOutputStream(new FileOutputStream(file));
          // PNG is lossless, so the quality argument has no effect. Any existing file for the same
          // ROM is overwritten.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
          Log.w(TAG, e);
        } finally {
          if (os != null) {
            try {
              os.close();
            } catch (IOException e) {
              Log.w(TAG, e);
            }
          }
        }
      }
    });
  }

  /**
   * Pairs a cover's full URL with the keyword set taken from its filename; lookups intersect
   * against this set.
   */
  private static class CoverEntry {
    private final String url;
    private final TreeSet<String> keywords;

    private CoverEntry(String url, TreeSet<String> keywords) {
      this.url = url;
      this.keywords = keywords;
    }
  }

  /**
   * Called after each rebuild of the entries, on whichever thread ran updateEntries.
   */
  public interface ChangeListener {
    void onChanged();
  }
}
