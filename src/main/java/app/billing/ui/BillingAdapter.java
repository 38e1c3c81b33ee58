/*
 * Shows a list of billing plans as selectable rows and keeps each row's look in step with the
 * static purchase flags in AdUtils. bind fills a row's texts and icons, then onBindViewHolder sets
 * the checkbox, background, dimming and buy button from selectedPosition and those flags. A row
 * tap goes through onItemClicked, which stores the new selectedPosition, tells the listener and
 * redraws every row. Rebinding the selected row reports onItemSelected 100 ms later, and rows for
 * owned plans report it straight away.
 */
package app.billing.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;

import app.ads.AdUtils;
import billing.BillingData;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import listener.OnItemClickListener;

import org.jetbrains.annotations.NotNull;

/**
 * Nothing is cached per row: each bind reads billingList and the AdUtils flags anew, so a purchase
 * shows after the next notifyDataSetChanged.
 */
public final class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.BillingViewHolder> {
   public @NotNull  Context context;
   public @NotNull  ArrayList<BillingData> billingList;
   public @NotNull  OnItemClickListener clickListener;
   /**
    * Never set by the constructor, so it starts at 0 and the first row is shown as selected until
    * the user picks another.
    */
   public int selectedPosition;

   public final int getSelectedPosition() {
      return this.selectedPosition;
   }

   /**
    * A tap is refused whenever pro or yearly is owned, or when the tapped plan itself is owned.
    * For example, with only weekly owned, tapping monthly selects it, while tapping weekly shows
    * the already-purchased toast.
    */
   public static final void onItemClicked(BillingAdapter adapter, BillingData billingData, int position, View it) {
      if (!AdUtils.proPurchased && !AdUtils.yearlyPurchased && !adapter.isPlanUnlocked(billingData.billing_type)) {
         adapter.selectedPosition = position;
         // The listener hears onItemClick before the redraw; notifyDataSetChanged then rebinds all
         // rows, so the previous row loses its highlight.
         adapter.clickListener.onItemClick(it, position);
         adapter.notifyDataSetChanged();
      } else {
         Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.already_purchased), Toast.LENGTH_SHORT).show();
      }

   }

   // True when the plan of the given billing type is already owned.
   public final boolean isPlanUnlocked(String billingType) {
      // billingType must not be null, since a switch on a null String throws NullPointerException.
      // Any type not listed counts as not owned, and "free" counts as owned once the user is
      // premium.
      switch (billingType) {
      case "quarterly":
         return AdUtils.quarterlyPurchased;
      case "weekly":
         return AdUtils.weeklyPurchased;
      case "yearly":
         return AdUtils.yearlyPurchased;
      case "halfYear":
         return AdUtils.halfYearPurchased;
      case "pro":
         return AdUtils.proPurchased;
      case "free":
         return AdUtils.isPremium(this.context);
      case "monthly":
         return AdUtils.monthlyPurchased;
      default:
         return false;
      }
   }

   @Override
   public void onBindViewHolder(@NotNull BillingViewHolder holder, final int position) {
      final BillingData billingData = this.billingList.get(position);
      holder.bind(billingData);
      // Holders are recycled, so the checkbox is cleared first and does not keep the state of the
      // row this holder last showed.
      holder.getCheckBox().setChecked(false);
      String hc;
      if (position == this.selectedPosition) {
         hc = billingData.billing_type;
         // A selected row is only highlighted if its plan is not owned; an owned plan at
         // selectedPosition is drawn as unselected.
         if (!this.isPlanUnlocked(hc)) {
            holder.getCheckBox().setChecked(true);
            holder.getParentLayout().setBackgroundResource(R.drawable.bg_plan_selected);
            (new Handler()).postDelayed(() -> notifySelection(this, position), 100L);
         } else {
            holder.getCheckBox().setChecked(false);
            holder.getParentLayout().setBackgroundResource(R.drawable.bg_plan_unselected);
         }
      } else {
         holder.getCheckBox().setChecked(false);
         holder.getParentLayout().setBackgroundResource(R.drawable.bg_plan_unselected);
      }

      // The lambda keeps the position and data of this bind; a later rebind replaces the listener
      // with fresh values.
      holder.getParentLayout().setOnClickListener((v) -> {
         onItemClicked(this, billingData, position, v);
      });
      // This second pass over the type runs after the selection pass and can override the checkbox
      // it set.
      hc = billingData.billing_type;
      if (hc != null) {
         // Owned plans show the button; plans covered by a bigger purchase are dimmed.
         switch (hc) {
         case "quarterly":
            // An owned plan shows the buy button instead of the checkbox and is reported to the
            // listener at once, with no delay.
            if (AdUtils.quarterlyPurchased) {
               holder.getCheckBox().setChecked(true);
               holder.getBuyButton().setVisibility(View.VISIBLE);
               holder.getCheckBox().setVisibility(View.GONE);
               this.clickListener.onItemSelected(position);
               return;
            }
            // Quarterly is dimmed only by a longer plan or pro; owning weekly or monthly leaves it
            // at full opacity.
            if (AdUtils.proPurchased || AdUtils.halfYearPurchased || AdUtils.yearlyPurchased) {
               holder.getParentLayout().setAlpha(0.5F);
            }
            return;
         case "weekly":
            if (AdUtils.weeklyPurchased) {
               holder.getCheckBox().setChecked(true);
               holder.getBuyButton().setVisibility(View.VISIBLE);
               holder.getCheckBox().setVisibility(View.GONE);
               this.clickListener.onItemSelected(position);
               return;
            }
            // Weekly is dimmed by any other paid plan, since each one is longer or is pro.
            if (AdUtils.proPurchased || AdUtils.monthlyPurchased || AdUtils.quarterlyPurchased || AdUtils.halfYearPurchased || AdUtils.yearlyPurchased) {
               holder.getParentLayout().setAlpha(0.5F);
            }
            return;
         case "yearly":
            if (AdUtils.yearlyPurchased) {
               holder.getCheckBox().setChecked(true);
               holder.getBuyButton().setVisibility(View.VISIBLE);
               holder.getCheckBox().setVisibility(View.GONE);
               this.clickListener.onItemSelected(position);
               return;
            }
            // Only pro dims the yearly row.
            if (AdUtils.proPurchased) {
               holder.getParentLayout().setAlpha(0.5F);
            }
            return;
         case "halfYear":
            if (AdUtils.halfYearPurchased) {
               holder.getCheckBox().setChecked(true);
               holder.getBuyButton().setVisibility(View.VISIBLE);
               holder.getCheckBox().setVisibility(View.GONE);
               this.clickListener.onItemSelected(position);
               return;
            }
            if (AdUtils.proPurchased || AdUtils.yearlyPurchased) {
               holder.getParentLayout().setAlpha(0.5F);
            }
            return;
         case "pro":
            // The pro row is never dimmed, because no other plan covers it.
            if (AdUtils.proPurchased) {
               holder.getCheckBox().setChecked(true);
               holder.getBuyButton().setVisibility(View.VISIBLE);
               holder.getCheckBox().setVisibility(View.GONE);
               this.clickListener.onItemSelected(position);
            }
            return;
         case "free":
            // The free row is checked for users who are not premium, marking it as their current
            // plan.
            if (!AdUtils.isPremium(this.context)) {
               holder.getCheckBox().setChecked(true);
            }
            return;
         case "monthly":
            if (AdUtils.monthlyPurchased) {
               holder.getCheckBox().setChecked(true);
               holder.getBuyButton().setVisibility(View.VISIBLE);
               holder.getCheckBox().setVisibility(View.GONE);
               this.clickListener.onItemSelected(position);
               return;
            }
            if (AdUtils.proPurchased || AdUtils.quarterlyPurchased || AdUtils.halfYearPurchased || AdUtils.yearlyPurchased) {
               holder.getParentLayout().setAlpha(0.5F);
            }
            return;
         default:
            break;
         }
      }

      // Reached only for a null or unlisted billing_type; for example "lifetime" ends here and its
      // row is shown checked.
      holder.getCheckBox().setChecked(true);
   }


    @Override
    @NotNull
    public BillingViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.item_billing, (ViewGroup)null);
      return new BillingViewHolder(view);
   }

   @Override
   public int getItemCount() {
      return this.billingList.size();
   }

   /**
    * Static helper so the delayed runnable in onBindViewHolder can reach the listener through the
    * adapter.
    */
   public static final void notifySelection(BillingAdapter adapter, int position) {
      adapter.clickListener.onItemSelected(position);
   }

    public BillingAdapter(@NotNull Context context, @NotNull ArrayList<BillingData> billingList, @NotNull OnItemClickListener recyclerViewClickListener) {
        super();
        this.context = context;
        this.billingList = billingList;
        this.clickListener = recyclerViewClickListener;
   }

   /**
    * Looks up each child view once when the holder is built, so binding a row does no view
    * searches.
    */
   public static final class BillingViewHolder extends RecyclerView.ViewHolder {
       @NotNull
       public TextView priceView;
       @NotNull
       public TextView titleView;
       @NotNull
       public TextView subtitleView;
       @NotNull
       public TextView subscriptionPriceView;
       @NotNull
       public ImageView purchasedIcon;
       @NotNull
       public CheckBox checkBox;
       @NotNull
       public RelativeLayout parentLayout;
       @NotNull
       public AppCompatImageView offerIcon;
       @NotNull
       public AppCompatButton buyButton;

       /**
        * When there is no offer, INVISIBLE hides the icon but keeps its space, so the row layout
        * does not shift between rows. An empty URL leaves the icon showing whatever image it had
        * before.
        */
       public final void loadOfferIcon(BillingData billingData) {
         if (billingData.has_offer) {
            this.offerIcon.setVisibility(View.VISIBLE);
            if (billingData.image_url != null && !billingData.image_url.equals("")) {
               Picasso.get().load(billingData.image_url).into(this.offerIcon);
            }
         } else {
            this.offerIcon.setVisibility(View.INVISIBLE);
         }

      }

       public final void bind(@NotNull BillingData billing) {
         // Uses the same image_url as the offer icon, and skips an empty one as it does.
         if (billing.image_url != null && !billing.image_url.equals("")) {
            Picasso.get().load(billing.image_url).into(this.purchasedIcon);
         }
         // The price may hold HTML markup, so it goes through stripHtml to show plain text.
         this.priceView.setText(this.stripHtml(billing.product_price));
         // The text fields must not be null, because length() is called on them first. An empty
         // text hides its view with GONE, so the layout closes the gap.
         if (billing.iap_product_trial_des.length() != 0 && !billing.iap_product_trial_des.equals("")) {
            this.subscriptionPriceView.setVisibility(View.VISIBLE);
            this.subscriptionPriceView.setText(billing.iap_product_trial_des);
         } else {
            this.subscriptionPriceView.setVisibility(View.GONE);
         }

         if (billing.product_offer_sub_text.length() != 0 && !billing.product_offer_sub_text.equals("")) {
            this.subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(billing.product_offer_sub_text);
         } else {
            this.subtitleView.setVisibility(View.GONE);
         }

         if (billing.product_offer_text.length() != 0 && !billing.product_offer_text.equals("")) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(billing.product_offer_text);
         } else {
            this.titleView.setVisibility(View.GONE);
         }

         this.loadOfferIcon(billing);
      }

      /**
       * Html.fromHtml parses the tags and toString keeps only the text, so "<b>$4.99</b>" becomes
       * "$4.99".
       */
      public final String stripHtml(String html) {
          return Html.fromHtml(html).toString();
      }

       /**
        * The ids come from R.layout.item_billing, which onCreateViewHolder inflates, so each cast
        * must match the view type declared in that layout.
        */
       public BillingViewHolder(@NotNull View itemView) {
          super(itemView);
          this.priceView = (TextView) itemView.findViewById(R.id.tv_price_pro);
          this.titleView = (TextView) itemView.findViewById(R.id.tv_pro_title);
          this.subtitleView = (TextView) itemView.findViewById(R.id.tv_pro_subtitle);
          this.subscriptionPriceView = (TextView) itemView.findViewById(R.id.tv_price_subs);
          this.purchasedIcon = (ImageView) itemView.findViewById(R.id.iv_purchased_icon);
          this.checkBox = (CheckBox) itemView.findViewById(R.id.cb);
          this.parentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_parentPro);
          this.offerIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_offer_pro);
          this.buyButton = (AppCompatButton) itemView.findViewById(R.id.btn_pro);
       }

       @NotNull
       public final AppCompatButton getBuyButton() {
          return this.buyButton;
       }

       @NotNull
       public final RelativeLayout getParentLayout() {
          return this.parentLayout;
       }

       @NotNull
       public final CheckBox getCheckBox() {
          return this.checkBox;
       }}
}
