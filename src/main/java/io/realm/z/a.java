package io.realm.z;

import io.realm.m;
import io.realm.o;
import io.realm.t;

import java.util.IdentityHashMap;

public class a implements b_2 {

	public a() {
		new ThreadLocal<d_2<t>>() {
			@Override
			protected d_2<t> initialValue() {
				return new d_2<t>();
			}
		};
		new ThreadLocal<d_2<m>>() {
			@Override
			protected d_2<m> initialValue() {
				return new d_2<m>();
			}
		};
		new ThreadLocal<d_2<o>>() {
			@Override
			protected d_2<o> initialValue() {
				return new d_2<o>();
			}
		};
	}

	@Override
	public boolean equals(final Object that) {
		return that instanceof a;
	}

	@Override
	public int hashCode() {
		return 37;
	}

	private static class d_2<K> {
		private d_2() {
			new IdentityHashMap<>();
		}
	}
}
