/*
 * Checks that writeToParcel and TaskInfo.CREATOR handle the fields in the same order, so a task
 * passed through a Parcel keeps them.
 */
package com.wellebex.dataitem;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskInfoTest {
	@Test
	public void aTaskComesBackFromItsParcelWhole() {
		TaskInfo task = new TaskInfo();
		task.setTaskname("买票");
		task.setMobile("13000000001");
		task.setTaskpubtime("48.0");
		task.setUsername("heyi001");
		task.setJuli("120");
		task.setOver("true");
		Parcel parcel = Parcel.obtain();
		task.writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the parcel; rewinding to 0 lets CREATOR read
		// from the first field.
		parcel.setDataPosition(0);
		TaskInfo back = TaskInfo.CREATOR.createFromParcel(parcel);
		// Joining the fields into one string shows at a glance which one came back shifted when
		// the write and read orders differ.
		assertEquals("买票 13000000001 48.0 heyi001 120 true", back.getTaskname() + " " + back.getMobile() + " "
				+ back.getTaskpubtime() + " " + back.getUsername() + " " + back.getJuli() + " " + back.getOver());
	}
}
