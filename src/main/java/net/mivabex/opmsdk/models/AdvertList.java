/*
 * Wraps a public list of entries, each holding a local path, a url, a type, an id and a
 * redirectUrl; entries compare equal by type, id, url and redirectUrl, while localPath plays no
 * part.
 */
package net.mivabex.opmsdk.models;

import java.io.Serializable;
import java.util.List;

public final class AdvertList implements Serializable {

    public List<AdvertEntry> list;

    public static class AdvertEntry {

        public String localPath;//本地路径
        public String url;//下载路径
        public int type;//广告类型
        public int id;//广告id
        public String redirectUrl;//目标跳转路径

        /**
         * Compares the ints first, so url and redirectUrl are only dereferenced once type and id
         * match; at that point this entry's url and redirectUrl must be non-null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AdvertEntry)) return false;
            AdvertEntry that = (AdvertEntry) o;
            return type == that.type &&
                    id == that.id &&
                    url.equals(that.url) &&
                    redirectUrl.equals(that.redirectUrl);
        }
    }
}
