/*
 * List screen with a collapsing app bar, built on the paged refresh list. As the bar scrolls, it
 * fades the header image and the toolbar, switches the toolbar title between empty and a fixed
 * caption, and allows swipe-to-refresh only while the bar is fully expanded. Four inner binders
 * render AccessRecord rows, each matching records by their isEnd and trafficAuditStatus codes.
 * Only the refused layout reacts to a tap, opening a dialog with the rejection reason. Being inner
 * classes, the binders can reach the activity's _context.
 */
package com.sytator.cemanager.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.sytator.cemanager.R;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.custom.dialog.ConfirmDialog;
import com.sytator.cemanager.entity.AccessRecord;

public abstract class BaseAppBarActivity<T> extends BaseRefreshListActivity<T> {

    private enum AppBarState {
        EXPANDED, COLLAPSED, NONE;
    }

    private Toolbar _toolbar;
    private ImageView _ivHeader;

    /**
     * Last title state applied. It starts null, so the first offset callback away from the exact
     * midpoint always sets a title.
     */
    private AppBarState _appBarState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the superclass onCreate has built the list and the refresh layout and has
        // called afterViewSetup, so _refreshLayout already exists when the listener fires.
        initView();
    }

    private void initView() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        _toolbar = findViewById(R.id.toolbar);
        _ivHeader = findViewById(R.id.iv_header);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and negative while it
                // collapses, so any collapse turns swipe-to-refresh off.
                if (verticalOffset >= 0) {
                    _refreshLayout.setEnabled(true);
                } else {
                    _refreshLayout.setEnabled(false);
                }

                // The header fades linearly with collapse. With a total scroll range of 200, an
                // offset of -50 gives alpha 0.75 and -200 gives 0.
                _ivHeader.setAlpha(1 - Math.abs(verticalOffset * 1.0F) / appBarLayout.getTotalScrollRange());
                // Toolbar alpha is the distance from the midpoint relative to half the range. With
                // range 200 (half is 100 by integer division), offset 0 gives 1, -100 gives 0 and
                // -200 gives 1 again, so the toolbar fades out and then back in.
                _toolbar.setAlpha(Math.abs((appBarLayout.getTotalScrollRange() / 2 + verticalOffset * 1.0F)
                        / (appBarLayout.getTotalScrollRange() / 2)));
                // Before the midpoint the title is cleared, and past it the caption is set. The
                // state check means setTitle runs only when the midpoint is crossed.
                if (-verticalOffset < appBarLayout.getTotalScrollRange() / 2) {
                    if (_appBarState != AppBarState.EXPANDED) {
                        _appBarState = AppBarState.EXPANDED;
                        _toolbar.setTitle("");
                    }
                } else if (-verticalOffset > appBarLayout.getTotalScrollRange() / 2) {
                    if (_appBarState != AppBarState.COLLAPSED) {
                        _appBarState = AppBarState.COLLAPSED;
                        _toolbar.setTitle("战疫情");
                    }
                } else {
                    if (_appBarState != AppBarState.NONE) {
                        // Exactly at the midpoint, the toolbar alpha is overwritten with the
                        // header formula; for example, -100 of 200 gives 0.5.
                        _toolbar.setAlpha(1 - Math.abs(verticalOffset * 1.0F) / appBarLayout.getTotalScrollRange());
                    }
                }
            }
        });
    }

    /**
     * Matches records whose isEnd is "0" and fills the appointment time, person name and phone
     * into the normal layout.
     */
    public class ARNormalBinder implements OneBinder<AccessRecord> {

        @Override
        public boolean isSameViewType(int position, Object object) {
            return object instanceof AccessRecord && ((AccessRecord) object).isEnd.equals("0");
        }

        @Override
        public OneViewHolder<AccessRecord> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<AccessRecord>(parent, R.layout.item_access_record_normal) {

                @Override
                protected void bindDataCasted(int position, AccessRecord accessRecord) {
                    setTvText(R.id.tv_create_time, accessRecord.appointmentTime);
                    setTvText(R.id.tv_person_name, accessRecord.personName);
                    setTvText(R.id.tv_tel, accessRecord.appTel);
                }
            };
        }
    }

    /**
     * Matches isEnd "2" and shows the same three fields on the cancelled layout.
     */
    public class ARCancelBinder implements OneBinder<AccessRecord> {

        @Override
        public boolean isSameViewType(int position, Object object) {
            return object instanceof AccessRecord && "2".equals(((AccessRecord) object).isEnd);
        }

        @Override
        public OneViewHolder<AccessRecord> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<AccessRecord>(parent, R.layout.item_access_record_cancel) {

                @Override
                protected void bindDataCasted(int position, AccessRecord accessRecord) {
                    setTvText(R.id.tv_create_time, accessRecord.appointmentTime);
                    setTvText(R.id.tv_person_name, accessRecord.personName);
                    setTvText(R.id.tv_tel, accessRecord.appTel);
                }
            };
        }
    }

    /**
     * Matches isEnd "1" with trafficAuditStatus "1". Other status values under isEnd "1" match
     * neither this binder nor the agree binder.
     */
    public class ARRefuseBinder implements OneBinder<AccessRecord> {

        @Override
        public boolean isSameViewType(int position, Object object) {
            if (object instanceof AccessRecord) {
                AccessRecord accessRecord = (AccessRecord) object;
                if ("1".equals(accessRecord.isEnd) && "1".equals(accessRecord.trafficAuditStatus)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public OneViewHolder<AccessRecord> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<AccessRecord>(parent, R.layout.item_access_record_refuse) {

                @Override
                protected void bindDataCasted(int position, final AccessRecord accessRecord) {
                    setTvText(R.id.tv_create_time, accessRecord.appointmentTime);
                    setTvText(R.id.tv_person_name, accessRecord.personName);
                    setTvText(R.id.tv_tel, accessRecord.appTel);

                    // The listener is reset on each bind, so a recycled view opens the reason of
                    // the record bound last. accessRecord is final so the click handler can
                    // capture it.
                    getView(R.id.tv_refuse).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new ConfirmDialog(_context)
                                    .setTitle("拒绝原因")
                                    .setMessage(accessRecord.trafficRejectionReason)
                                    .show();
                        }
                    });
                }
            };
        }
    }

    /**
     * Matches isEnd "1" with trafficAuditStatus "0".
     */
    public class ARAgreeBinder implements OneBinder<AccessRecord> {

        @Override
        public boolean isSameViewType(int position, Object object) {
            if (object instanceof AccessRecord) {
                AccessRecord accessRecord = (AccessRecord) object;
                if ("1".equals(accessRecord.isEnd) && "0".equals(accessRecord.trafficAuditStatus)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public OneViewHolder<AccessRecord> getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<AccessRecord>(parent, R.layout.item_access_record_agree) {

                @Override
                protected void bindDataCasted(int position, AccessRecord accessRecord) {
                    setTvText(R.id.tv_create_time, accessRecord.appointmentTime);
                    setTvText(R.id.tv_person_name, accessRecord.personName);
                    setTvText(R.id.tv_tel, accessRecord.appTel);
                }
            };
        }
    }
}
