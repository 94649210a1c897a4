/*
 * Holds one microblog post as strings plus display-ready derived values, and carries it between
 * Android components as a Parcelable. Several setters fill a derived field as a side effect:
 * setDate copies the date into dateFormat, setSendBy and setTopicTitle add a prefix, setReplyNum
 * builds an underlined Spanned, and setVoteCnt builds a coloured Spannable. writeToParcel and the
 * private Parcel constructor must handle fields in the same order, and CREATOR links the two.
 * GetSinaweibo fills instances from JSON, and CblogUtils converts them to Status objects.
 */
package tools;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.List;

public class BlogData implements Parcelable {
    private String id;
    private String content;
    private String date;
    private String imageId;
    private String imageUrl;
    private String sourceUrl;
    private String sendBy;
    private String replyNum;
    private String userId;
    private String userName;
    private String userIcon;
    private String dbId;
    private String checkDate;
    private String location;
    /**
     * Starts at 0 so a fresh instance can be parcelled; writeToParcel unboxes it with writeInt, so
     * a null set through setTotal would throw NullPointerException there.
     */
    private Integer total = 0;
    private String voteCnt;
    private String topicId;
    private String topicTitle;
    /**
     * dateFormat and the four Format fields below are derived by the setters of date, replyNum,
     * sendBy, voteCnt and topicTitle; their own setters take the raw value, not a finished format.
     */
    private String dateFormat;
    private Spanned replyNumFormat;
    private String sendByFormat;
    private Spannable voteCntFormat;
    private String topicTitleFormat;
    private boolean imageVoteFlag;//默认值false
    private String gifUrl;
    private String sendPoco;
    
    /**
     * sendPoco, imageVoteFlag and these three retweet fields are not written by writeToParcel, so
     * an unparcelled copy has them null or false.
     */
    private String reDate;
    private String reText;
    private String reImg;
    private List<Spannable> blogReplyItemsFormat;
    /**
     * Not parcelled either; a BlogData rebuilt through CREATOR has a null context until setContext
     * is called.
     */
    private Context context;

    /**
     * Only the context is set; every string field starts null, total starts at 0 and imageVoteFlag
     * starts false.
     */
    public BlogData(Context context) {
        this.context = context;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including the second dateFormat
     * that pairs with the second write; adding, removing or moving one read without the matching
     * write shifts every later field.
     */
    private BlogData(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
        this.date = in.readString();
        this.imageId = in.readString();
        this.imageUrl = in.readString();
        this.sourceUrl = in.readString();
        this.sendBy = in.readString();
        this.replyNum = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.userIcon = in.readString();
        this.dbId = in.readString();
        this.checkDate = in.readString();
        this.location = in.readString();
        this.total = in.readInt();
        this.dateFormat = in.readString();
        this.voteCnt = in.readString();
        this.topicId = in.readString();
        this.topicTitle = in.readString();
        this.dateFormat = in.readString();
        // readValue gives back what writeValue stored, and the cast assumes it is a Spanned; a
        // null written at that slot reads back as null.
        this.replyNumFormat = (Spanned) in.readValue(Spanned.class
                .getClassLoader());
        this.sendByFormat = in.readString();
        this.voteCntFormat = (Spannable) in.readValue(Spannable.class
                .getClassLoader());
        this.topicTitleFormat = in.readString();
        // readArrayList returns a new ArrayList of the written elements, or null when writeList
        // was given null.
        this.blogReplyItemsFormat = in.readArrayList(Spannable.class
                .getClassLoader());
        this.gifUrl = in.readString();
    }



    /**
     * Lists every field, parcelled or not, and GetSinaweibo.getdata prints it for each parsed
     * post.
     */
    @Override
    public String toString() {
        return "BlogData [id=" + id + ", content=" + content + ", date=" + date
                + ", imageId=" + imageId + ", imageUrl=" + imageUrl
                + ", sourceUrl=" + sourceUrl + ", sendBy=" + sendBy
                + ", replyNum=" + replyNum + ", userId=" + userId
                + ", userName=" + userName + ", userIcon=" + userIcon
                + ", dbId=" + dbId + ", imageUri="
                + ", checkDate=" + checkDate + ", location=" + location
                + ", total=" + total + ", voteCnt=" + voteCnt + ", topicId="
                + topicId + ", topicTitle=" + topicTitle + ", dateFormat="
                + dateFormat + ", replyNumFormat=" + replyNumFormat
                + ", sendByFormat=" + sendByFormat + ", voteCntFormat="
                + voteCntFormat + ", topicTitleFormat=" + topicTitleFormat
                + ", imageVoteFlag=" + imageVoteFlag + ", gifUrl="
                + gifUrl + ", sendPoco=" + sendPoco + ", reDate="
                + reDate + ", reText=" + reText + ", reImg=" + reImg
                + ", blogReplyItemsFormat=" + blogReplyItemsFormat
                + ", context=" + context + "]";
    }

    /**
     * The retweet accessors are plain; GetSinaweibo sets all three to empty strings when a post
     * has no retweet, and CblogUtils.Blog2sta treats empty and null alike.
     */
    public   String getReDate() {
		return reDate;
	}

	public  void setReDate(String reDate) {
		this.reDate = reDate;
	}

	public String getReText() {
		return reText;
	}

	public void setReText(String reText) {
		this.reText = reText;
	}

	public String getReImg() {
		return reImg;
	}

	public void setReImg(String reImg) {
		this.reImg = reImg;
	}

	public String getGifUrl() {
		return gifUrl;
	}

	public void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}

	/**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        // The date must be assigned first: setDateFormat ignores its argument and copies
        // this.date, so after setDate("Mon") both date and dateFormat are "Mon".
        this.date = date;
        setDateFormat(date);
    }

    /**
     * Sets only date and leaves dateFormat as it was; GetSinaweibo uses this for created_at, so
     * dateFormat stays null on the posts it builds.
     */
    public void setDate2(String date) {
        this.date = date;
    }

    /**
     * @return the imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return the sourceUrl
     */
    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * @param sourceUrl the sourceUrl to set
     */
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * @return the sendBy
     */
    public String getSendBy() {
        return sendBy;
    }

    /**
     * @param sendBy the sendBy to set
     */
    public void setSendBy(String sendBy) {
        this.sendBy = sendBy;
        // Keeps sendByFormat in step with sendBy on every call.
        setSendByFormat(sendBy);
    }

    public String getSendByFormat() {
        return sendByFormat;
    }

    public void setSendByFormat(String sendBy) {
        // Concatenates a fixed prefix with the argument; a null sendBy yields the prefix followed
        // by the text "null".
        this.sendByFormat = "\ufffd\ufffd\ufffd\ufffd" + sendBy;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the replyNum
     */
    public String getReplyNum() {
        return replyNum;
    }

    /**
     * @param replyNum the replyNum to set
     */
    public void setReplyNum(String replyNum) {
        // Normalises missing counts: setReplyNum(null) and setReplyNum("") both store "0" and
        // format "0", so getReplyNum never returns null once this setter has run.
        if (replyNum == null || "".equals(replyNum)) {
            replyNum = "0";
        }
        this.replyNum = replyNum;
        setReplyNumFormat(replyNum);
    }

    public Spanned getReplyNumFormat() {
        return replyNumFormat;
    }

    public void setReplyNumFormat(String replyNum) {
        // Html.fromHtml turns the u tag into an underline over the number and its fixed suffix;
        // called directly, this method does not normalise null or empty input, so null renders as
        // "null".
        replyNumFormat = Html.fromHtml("<u>" + replyNum + "\ufffd\ufffd\ufffd\u0638\ufffd</u>");
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the userIcon
     */
    public String getUserIcon() {
        return userIcon;
    }

    /**
     * @param userIcon the userIcon to set
     */
    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    /**
     * @return the dbId
     */
    public String getDbId() {
        return dbId;
    }

    /**
     * @param dbId the dbId to set
     */
    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    /**
     * @return the checkDate
     */
    public String getCheckDate() {
        return checkDate;
    }

    /**
     * @param checkDate the checkDate to set
     */
    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return the imageId
     */
    public String getImageId() {
        return imageId;
    }

    /**
     * @param imageId the imageId to set
     */
    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getVoteCnt() {
        return voteCnt;
    }

    public void setVoteCnt(String voteCnt) {
        this.voteCnt = voteCnt;
        // A null or empty count leaves voteCntFormat null, as getVoteCntSp returns null for it.
        setVoteCntFormat(voteCnt);
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
        setTopicTitleFormat(topicTitle);
    }

    public String getSendPoco() {
		return sendPoco;
	}

	public void setSendPoco(String sendPoco) {
		this.sendPoco = sendPoco;
	}

    public String getTopicTitleFormat() {
        return topicTitleFormat;
    }

    public void setTopicTitleFormat(String topicTitle) {
        // Builds a fixed prefix, then " : ", then the title; a null title ends the text with
        // "null".
        this.topicTitleFormat = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd : " + topicTitle;
    }

    /**
     * @return the total
     */
    public Integer getTotal() {
        return total;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * @return the dateFormat
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Copies the current date into dateFormat; the argument is not used.
     */
    public void setDateFormat(String dateFormat) {
        try {
            this.dateFormat = date;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the voteCntFormat
     */
    public Spannable getVoteCntFormat() {
        return voteCntFormat;
    }

    /**
     * @param voteCnt the vote count to format
     */
    public void setVoteCntFormat(String voteCnt) {
        this.voteCntFormat = getVoteCntSp(voteCnt);
    }
    private Spannable getVoteCntSp(String voteCnt) {
        // Null or empty input returns null rather than an empty Spannable, so callers of
        // getVoteCntFormat must handle null.
        if (voteCnt == null || "".equals(voteCnt)) return null;
        Spannable sp = SpannableStringBuilder.valueOf(new StringBuilder(voteCnt).toString());
        // Colours the whole text, so for "15" the span covers 0 to 2; SPAN_EXCLUSIVE_INCLUSIVE
        // makes text inserted at the end take the colour, while text inserted at the start does
        // not.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0188b5")), 0, voteCnt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
    }

    /**
     * @return the blogReplyItemsFormat
     */
    public List<Spannable> getBlogReplyItemsFormat() {
        return blogReplyItemsFormat;
    }

    

    /**
     * @return the imageVoteFlag
     */
    public boolean isImageVoteFlag() {
        return imageVoteFlag;
    }

    /**
     * @param imageVoteFlag the imageVoteFlag to set
     */
    public void setImageVoteFlag(boolean imageVoteFlag) {
        this.imageVoteFlag = imageVoteFlag;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param context the context to set
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the contract that the Parcel constructor reads back; any change must be
        // made in both places.
        out.writeString(this.id);
        out.writeString(this.content);
        out.writeString(this.date);
        out.writeString(this.imageId);
        out.writeString(this.imageUrl);
        out.writeString(this.sourceUrl);
        out.writeString(this.sendBy);
        out.writeString(this.replyNum);
        out.writeString(this.userId);
        out.writeString(this.userName);
        out.writeString(this.userIcon);
        out.writeString(this.dbId);
        out.writeString(this.checkDate);
        out.writeString(this.location);
        out.writeInt(this.total);
        out.writeString(this.dateFormat);
        out.writeString(this.voteCnt);
        out.writeString(this.topicId);
        out.writeString(this.topicTitle);
        out.writeString(this.dateFormat);
        out.writeValue(this.replyNumFormat);
        out.writeString(this.sendByFormat);
        out.writeValue(this.voteCntFormat);
        out.writeString(this.topicTitleFormat);
        out.writeList(this.blogReplyItemsFormat);
        out.writeString(this.gifUrl);
    }

    /**
     * The platform looks up this static CREATOR to rebuild a BlogData, and createFromParcel goes
     * through the private Parcel constructor.
     */
    public static Parcelable.Creator<BlogData> CREATOR = new Parcelable.Creator<BlogData>() {
        public BlogData createFromParcel(Parcel in) {
            return new BlogData(in);
        }

        // Returns an array of the requested size holding only nulls.
        public BlogData[] newArray(int size) {
            return new BlogData[size];
        }
    };
}
