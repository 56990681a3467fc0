/*
 * Works out which elements were removed and which were added between two collections, and returns
 * both sides in a small holder.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

public final class CollectionsComparator {

    private CollectionsComparator() {}

    /**
     * Subtraction counts occurrences, so going from [a,a,b] to [a,c] gives deleted [a,b] and added
     * [c].
     */
    public static <T> Difference<T> diff(Collection<T> from, Collection<T> to) {
        return new Difference<>(CollectionUtils.subtract(from, to), CollectionUtils.subtract(to, from));
    }

    public static class Difference<T> {

        private Collection<T> _deleted;
        private Collection<T> _added;

        public Difference(Collection<T> deleted, Collection<T> added) {
            _deleted = deleted;
            _added = added;
        }

        public Collection<T> getDeleted() {
            return _deleted;
        }

        public Collection<T> getAdded() {
            return _added;
        }

    }

}
