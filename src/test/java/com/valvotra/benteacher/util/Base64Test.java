package com.valvotra.benteacher.util;

import static org.junit.Assert.assertEquals;

import com.valvotra.benteacher.entity.QiangDanInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lists' cache: a serialized list kept as new String(Base64.encode(..)), read by decode. */
@RunWith(RobolectricTestRunner.class)
public class Base64Test {

	@Test
	public void cachedListComesBackWhole() throws Exception {
		ArrayList<QiangDanInfo> list = new ArrayList<QiangDanInfo>();
		for (int i = 0; i < 20; i++) {
			list.add(new QiangDanInfo());
			list.get(i).setQuan("处理中" + i);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new ObjectOutputStream(baos).writeObject(list);
		String cached = new String(Base64.encode(baos.toByteArray()));

		List<?> back = (List<?>) new ObjectInputStream(new ByteArrayInputStream(Base64.decode(cached))).readObject();
		assertEquals(20, back.size());
		assertEquals("处理中19", ((QiangDanInfo) back.get(19)).getQuan());
	}
}
