/*
 * Fills a Google Maps info window with last-seen dates and times for a left and a right side. The
 * view is inflated once in the constructor and reused. getInfoWindow returns null, so the map asks
 * getInfoContents, which calls refresh to rewrite the texts and visibility. refresh first resets
 * visibility from side and showAll, then, for the connection state, writes a "now" label, formats
 * a stored last-seen date, or hides a side. setPosition refreshes at once, while setSide and
 * setShowAll only take effect on the next refresh.
 */
package com.dornevia.falcon.controls.dialogs;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Returned from every getInfoContents call, so texts and visibility set by one refresh carry
     * over to the next unless that refresh overwrites them.
     */
    private final View view;
    /**
     * Fixed at construction; a null date, or one whose getTime() is 0, counts as unknown and makes
     * refresh hide that side.
     */
    private final Date leftLastSeen;
    private final Date rightLastSeen;
    /**
     * Defaults to false; when true, updateVisibility shows both sides whatever side is set to.
     */
    private boolean showAll;
    private ConnectionState position;
    /**
     * Null until setSide is called; null matches neither check in updateVisibility, so both sides
     * start visible.
     */
    private Side side;

    private TextView leftDate;
    private TextView leftTime;
    private TextView rightDate;
    private TextView rightTime;

    private TextView leftTitle;
    private TextView rightTitle;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    public MarkerInfoAdapter(Context context, Date leftLastSeen, Date rightLastSeen,
                             ConnectionState position) {

		view = ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.dialog_map_info, null);

        leftDate = (TextView) view.findViewById(R.id.left_last_seen_date);
        leftTime = (TextView) view.findViewById(R.id.left_last_seen_time);

        leftTitle = (TextView) view.findViewById(R.id.left_title);
        rightTitle = (TextView) view.findViewById(R.id.right_title);

        rightDate = (TextView) view.findViewById(R.id.right_last_seen_date);
        rightTime = (TextView) view.findViewById(R.id.right_last_seen_time);

        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // HH is the 24-hour clock, so 2:05:09 PM is printed as 14:05:09.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        this.leftLastSeen = leftLastSeen;
        this.rightLastSeen = rightLastSeen;
        this.position = position;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map keep its default window frame and call getInfoContents for
        // the inner contents.
        return null;
    }

    /**
     * Sets the visibility status for the left side.
     * @param visible - the visibility status as integer
     */
    private void setLeftVisibility(int visible) {

        leftDate.setVisibility(visible);
        leftTime.setVisibility(visible);
        leftTitle.setVisibility(visible);
    }

    /**
     * Sets the visibility status for the right side.
     * @param visible - the visibility status as integer
     */
    private void setRightVisibility(int visible) {

        rightDate.setVisibility(visible);
        rightTime.setVisibility(visible);
        rightTitle.setVisibility(visible);
    }

    /**
     * A side is hidden only when the other side is selected and showAll is false; for example,
     * side Right with showAll false hides the left group and shows the right one. Every refresh
     * starts here, so fields hidden by the previous refresh become visible again, including the
     * time fields.
     */
    private void updateVisibility() {
        if (side == Side.Right && !showAll) {
            setLeftVisibility(View.GONE);
        }
        else {
            setLeftVisibility(View.VISIBLE);
        }

        if (side == Side.Left && !showAll) {
            setRightVisibility(View.GONE);
        }
        else{
            setRightVisibility(View.VISIBLE);
        }
    }

	public void refresh(){
        updateVisibility();

        // A null state shows both stored dates, the same handling as Disconnected.
        if (position != null) {
            switch (position) {
                // Both sides are connected, so both show the "now" label and their separate time
                // fields are hidden.
                case TwoOfTwo: {
                    leftDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                            + ": " + view.getContext().getResources().getString(R.string.findmyhas_map_infobody_now));
                    leftTime.setVisibility(View.GONE);

                    rightDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                            + ": " + view.getContext().getResources().getString(R.string.findmyhas_map_infobody_now));
                    rightTime.setVisibility(View.GONE);
                }
                break;

                // The left side is live; the right side shows its stored date and time, or is
                // hidden when that date is unknown.
                case LeftOfTwo: {
                    leftDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                            + ": " + view.getContext().getResources().getString(R.string.findmyhas_map_infobody_now));
                    leftTime.setVisibility(View.GONE);

                    if (rightLastSeen != null && rightLastSeen.getTime() != 0) {
                        rightDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                                + ": " + dateFormat.format(rightLastSeen));
                        rightTime.setText(timeFormat.format(rightLastSeen));
                    } else {
                        setRightVisibility(View.GONE);
                    }
                }
                break;

                // Mirror of LeftOfTwo: the right side is live, and the left side shows its stored
                // date or is hidden.
                case RightOfTwo: {
                    rightDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                            + ": " + view.getContext().getResources().getString(R.string.findmyhas_map_infobody_now));
                    rightTime.setVisibility(View.GONE);

                    if (leftLastSeen != null && leftLastSeen.getTime() != 0) {
                        leftDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                                + ": " + dateFormat.format(leftLastSeen));
                        leftTime.setText(timeFormat.format(leftLastSeen));
                    } else {
                        setLeftVisibility(View.GONE);
                    }
                }
                break;

                // Only the left side exists, so the right group is hidden even when
                // updateVisibility has just shown it.
                case LeftOfOne: {
                    leftDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                            + ": " + view.getContext().getResources().getString(R.string.findmyhas_map_infobody_now));
                    leftTime.setVisibility(View.GONE);

                    setRightVisibility(View.GONE);
                }
                break;

                case RightOfOne: {
                    rightDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                            + ": " + view.getContext().getResources().getString(R.string.findmyhas_map_infobody_now));
                    rightTime.setVisibility(View.GONE);

                    setLeftVisibility(View.GONE);
                }
                break;

                // Neither side is live; each side shows its stored date and time, or is hidden
                // when that date is unknown.
                case Disconnected: {
                    if (leftLastSeen != null && leftLastSeen.getTime() != 0) {
                        leftDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                                + ": " + dateFormat.format(leftLastSeen));
                        leftTime.setText(timeFormat.format(leftLastSeen));
                    } else {
                        setLeftVisibility(View.GONE);
                    }

                    if (rightLastSeen != null && rightLastSeen.getTime() != 0) {
                        rightDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                                + ": " + dateFormat.format(rightLastSeen));
                        rightTime.setText(timeFormat.format(rightLastSeen));
                    } else {
                        setRightVisibility(View.GONE);
                    }
                }
                break;

                // Any other state changes no text, so the texts from the previous refresh stay.
                default:
                    break;
            }
        } else {
            if (leftLastSeen != null && leftLastSeen.getTime() != 0) {
                leftDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                        + ": " + dateFormat.format(leftLastSeen));
                leftTime.setText(timeFormat.format(leftLastSeen));
            } else {
                setLeftVisibility(View.GONE);
            }

            if (rightLastSeen != null && rightLastSeen.getTime() != 0) {
                rightDate.setText(view.getContext().getResources().getString(R.string.findmyhas_map_infobody_lastseen)
                        + ": " + dateFormat.format(rightLastSeen));
                rightTime.setText(timeFormat.format(rightLastSeen));
            } else {
                setRightVisibility(View.GONE);
            }
        }
	}

    /**
     * Unlike setSide and setShowAll, this redraws at once.
     */
    public void setPosition(ConnectionState position) {
        this.position = position;
        refresh();
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
	public View getInfoContents(Marker marker) {
		refresh();
        return view;
	}

}
