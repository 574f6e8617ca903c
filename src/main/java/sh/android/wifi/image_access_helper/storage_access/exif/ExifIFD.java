/*
 * Holds Exif IFD values read for one image, all as boxed types so that null marks a tag that was
 * not present. An ExifTags instance carries one of these alongside the IFD0 values, and toString
 * prints every field for logging.
 */
package sh.android.wifi.image_access_helper.storage_access.exif;

import java.util.Date;

/**
 * Description: Exif IFD information
 */
public class ExifIFD {

	//Exif
	private Float exposureTime;	// exposure time
	private Integer iso;// ISO speed
	private Date dateTimeOriginal;// date and time of original data generation
	private Float apertureValue;// aperture value (Av)
	private Float subjectDistance;// subject distance
	private Integer flash;// flash
	private Float focalLength;// focal length
	private String imageUniqueID;// image unique ID

	/**
	 * Every field starts null until the matching setter is called.
	 */
	public ExifIFD() {
	}

	public Float getExposureTime() {
		return exposureTime;
	}

	public void setExposureTime(Float exposureTime) {
		this.exposureTime = exposureTime;
	}

	public Integer getIso() {
		return iso;
	}

	public void setIso(Integer iso) {
		this.iso = iso;
	}

	public Date getDateTimeOriginal() {
		return dateTimeOriginal;
	}

	/**
	 * The Date is stored by reference, so changing it after this call also changes the value held
	 * here.
	 */
	public void setDateTimeOriginal(Date dateTimeOriginal) {
		this.dateTimeOriginal = dateTimeOriginal;
	}

	public Float getApertureValue() {
		return apertureValue;
	}

	public void setApertureValue(Float apertureValue) {
		this.apertureValue = apertureValue;
	}

	public Float getSubjectDistance() {
		return subjectDistance;
	}

	public void setSubjectDistance(Float subjectDistance) {
		this.subjectDistance = subjectDistance;
	}

	public Integer getFlash() {
		return flash;
	}

	public void setFlash(Integer flash) {
		this.flash = flash;
	}

	public Float getFocalLength() {
		return focalLength;
	}

	public void setFocalLength(Float focalLength) {
		this.focalLength = focalLength;
	}

	public String getImageUniqueID() {
		return imageUniqueID;
	}

	public void setImageUniqueID(String imageUniqueID) {
		this.imageUniqueID = imageUniqueID;
	}

	@Override
	public String toString() {
		// Unset fields print as "null" because string concatenation converts null references that
		// way.
		return "ExifIFD [exposureTime=" + exposureTime + ", iso=" + iso + ", dateTimeOriginal=" + dateTimeOriginal + ", apertureValue=" + apertureValue + ", subjectDistance=" + subjectDistance + ", flash="
				+ flash + ", focalLength=" + focalLength + ", imageUniqueID=" + imageUniqueID + "]";
	}

}
