/*
 * Row model for the recordings table. Its constants name the table, its columns and the status
 * strings. DB_COLUMNS lists the columns in table order, and the Cursor constructor reads a row by
 * index in that same order. The getters and setters carry the values. The display helpers turn
 * dates, length and size into text through DateConverter and TimeConverter, and turn the status
 * into a RecordingStatus.
 */
package com.belrerel.android.entity;

import android.database.Cursor;

import com.belrerel.android.enums.RecordingStatus;
import com.belrerel.android.util.DateConverter;
import com.belrerel.android.util.StringHelper;
import com.belrerel.android.util.TimeConverter;

import java.util.Date;

public class Recording {
	
	public static final String TABLE_NAME = "recordings";
	public static final String KEY_ID = "id";
	public static final String KEY_DATE_RECORDED = "date_recorded";
	public static final String KEY_NAME = "filename";
	public static final String KEY_STATUS = "status";
	public static final String KEY_TOTAL_CHUNKS = "total_chunks";
	public static final String KEY_LAST_CHUNK_SENT = "last_chunk_sent";
	public static final String KEY_LENGTH = "file_length";
	public static final String KEY_SIZE = "file_size";
	public static final String KEY_DATE_UPLOADED = "date_uploaded";
	public static final String KEY_WORKTYPE = "worktype";
	public static final String KEY_NOTES = "notes";
    public static final String KEY_OTHERS = "others";
    public static final String KEY_FILE_PATH = "file_path";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_FILE_HASH = "file_hash";

	public static final String STATUS_NEW = "new";
	public static final String STATUS_ERROR = "error";
	public static final String STATUS_PAUSED = "paused";
	public static final String STATUS_UPLOADING = "uploading";
	public static final String STATUS_UPLOADED = "uploaded";

	/**
	 * Index i here must be the column read at index i by Recording(Cursor), because that
	 * constructor reads by position rather than by name.
	 */
	public static final String[] DB_COLUMNS = new String[] {
            KEY_ID,
            KEY_DATE_RECORDED,
            KEY_NAME,
            KEY_STATUS,
            KEY_TOTAL_CHUNKS,
            KEY_LAST_CHUNK_SENT,
            KEY_LENGTH,
            KEY_SIZE,
            KEY_DATE_UPLOADED,
            KEY_WORKTYPE,
            KEY_NOTES,
            KEY_OTHERS,
            KEY_FILE_PATH,
            KEY_CATEGORY_ID,
            KEY_FILE_HASH
    };

	private long id;
	private Date dateRecorded;
	private String name;
	private String status;
	private Integer totalChunks;
	private Integer lastChunkSent;	
	/**
	 * Starts at 0 rather than null, unlike the other boxed fields, so getFormattedLength has a
	 * value even before setLength is called.
	 */
	private Long length = 0l;
	private Long size;
	private Date dateUploaded;
	private String workType;
	private String notes;
    private String others;
    private String filePath;
    private Long categoryId;
    private String fileHash;
	
	/**
	 * Appended by the id/name/status constructor when the given name has no extension.
	 */
	final private String AUDIO_FORMAT = ".wav";

	public Recording()
    {
    }

	/**
	 * Column 0 is read as a string and parsed with Integer.parseInt, so a null id or one outside
	 * int range throws NumberFormatException.
	 */
	public Recording(Cursor c) {
		this.setId(Integer.parseInt(c.getString(0)));
		this.setDateRecorded(DateConverter.convert(c.getString(1)));
		this.setName(c.getString(2));
		this.setStatus(c.getString(3));
		this.setTotalChunks(c.getInt(4));
		this.setLastChunkSent(c.getInt(5));
		this.setLength(c.getLong(6));
		this.setSize(c.getLong(7));
		this.setDateUploaded(DateConverter.convert(c.getString(8)));
		this.setWorkType(c.getString(9));
		this.setNotes(c.getString(10));
        this.setOthers(c.getString(11));
        this.setFilePath(c.getString(12));
        this.setCategoryId(c.getLong(13));
        this.setFileHash(c.getString(14));
	}

	public Recording(String name) {
		this.name = name;
	}

	/**
	 * Any dot counts as an extension. For example, "memo1" becomes "memo1.wav", while "memo1.mp3"
	 * and "v1.2" are kept as given. A null name throws NullPointerException.
	 */
	public Recording(int id, String name, String status) {
		if (!name.contains(".")) {
			name = name + AUDIO_FORMAT;
		}
		this.id = id;
		this.name = name;
		this.status = status;
	}



    /**
     * Autoboxes the primitive field, so the result is never null and is 0 for an unsaved
     * recording.
     */
    public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getDateRecorded() {
		return dateRecorded;
	}

	public void setDateRecorded(Date dateRecorded) {
		this.dateRecorded = dateRecorded;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getTotalChunks() {
		return totalChunks;
	}

	public void setTotalChunks(Integer totalChunks) {
		this.totalChunks = totalChunks;
	}

	public Integer getLastChunkSent() {
		return lastChunkSent;
	}

	public void setLastChunkSent(Integer lastChunkSent) {
		this.lastChunkSent = lastChunkSent;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Date getDateUploaded() {
		return dateUploaded;
	}

	public void setDateUploaded(Date dateUploaded) {
		this.dateUploaded = dateUploaded;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    /**
     * Compares only the date parts of now and dateRecorded. A recording made today shows its time
     * of day, and one from any earlier day shows its date.
     */
    public String getFormattedDateRecorded() {
		String dateNow = DateConverter.convertToString(new Date(), DateConverter.FORMAT_DATE);
		String dateRecordedString = DateConverter.convertToString(this.dateRecorded, DateConverter.FORMAT_DATE);
		return (dateNow.equals(dateRecordedString)
					? DateConverter.convertToString(this.dateRecorded, DateConverter.FORMAT_TIME)
					: DateConverter.convertToString(this.dateRecorded, DateConverter.FORMAT_DATE));
	}

	public String getDateRecordedToString() {
		return DateConverter.convertToString(this.dateRecorded, DateConverter.FORMAT_DISPLAY_DATE);
	}

	public String getDateUploadedToString() {
		return DateConverter.convertToString(this.dateUploaded, DateConverter.FORMAT_DISPLAY_DATE);
	}

	public String getFormattedLength() {
		return TimeConverter.convertMillisToString(this.length);
	}

	/**
	 * Each unit is a power of 1024, and integer division truncates. For example, 1,572,864 bytes
	 * gives 1 MB, not 1.5. Sizes of 1 TiB or more fall back to plain bytes.
	 */
	public String getFormattedSize() {
		String formattedSize = null;
        // A null size is replaced by 0 and written back into the field, so this getter changes
        // state.
        if (size == null) {
            size = 0l;
        }
		if (size < 1024l) {
			formattedSize = size + " bytes";
		} else if (size < 1048576l) {
			formattedSize = (size / 1024l) + " KB";
		} else if (size < 1073741824l) {
			formattedSize = (size / 1048576l) + " MB";
		} else if(size < 1099511627776l) {
			formattedSize = (size / 1073741824l) + " GB";
		} else {
            formattedSize = size + " bytes";
        }
		return formattedSize;
	}

	/**
	 * The raw status is passed straight to RecordingStatus.valueOf, so a non-empty status that is
	 * not an exact constant name throws IllegalArgumentException. An empty status gives null.
	 */
	public RecordingStatus getStatusEnum() {
        return StringHelper.isNotEmpty(this.status) ? RecordingStatus.valueOf(this.status) : null;
	}

	
}
