/*
 * Lists stored agents and manufacturers in two table sections and lets the user pick a default for
 * each, add names, rename them or delete them. onCreate loads both tables into mAgents and
 * mManufacturers. The inner DataSource renders each cell from those lists and from the default ids
 * kept under PREF_DEFAULT_AGENT_ID and PREF_DEFAULT_MANUFACTURER_ID. Every change writes to the
 * database or preferences first and then calls mAdapter.reloadData(), so cells are rebuilt from
 * current state. In each section row 0 is a blank entry meaning no default, so a list index is
 * always row minus one.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

public class IdentitySettingActivity extends BaseActivity implements
		PopupMenu.OnMenuItemClickListener {

	private static final String TAG = "IdentitySettingActivity";

	private TableViewAdapter mAdapter;
	private ListView mListView;
	private MenuItem mEditMenuItem;
	
	/**
	 * Snapshots of the tables that cell rows index into as row - 1, so each insert or delete
	 * re-queries them before the adapter reloads.
	 */
	private List<Agent> mAgents;
	private List<Manufacturer> mManufacturers;

	/**
	 * When true, named rows show a delete button instead of the rename disclosure icon; only
	 * toggleEditMode flips it.
	 */
	private boolean mIsEditing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_setting);

		setupBackButton();
		setupTitle(getString(R.string.title_activity_identity_setting));
		setupHomeButton();

		mListView = (ListView) findViewById(R.id.listview);

		mAgents = S.daoSession.getAgentDao()
				.queryBuilder().list();
		mManufacturers = S.daoSession
				.getManufacturerDao().queryBuilder().list();

		mAdapter = new TableViewAdapter(this, new DataSource());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(listViewItemClickListener);
	}

	/**
	 * Click handler for the add button; the popup's choice arrives in onMenuItemClick on this
	 * activity.
	 */
	public void addAgentOrManufacturer(View view) {
		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.inflate(R.menu.identity_type);
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.show();
	}

	/**
	 * Relabels the tapped button as Done or Edit with a matching background, then reloads so every
	 * named row redraws with its delete or disclosure control.
	 */
	public void toggleEditMode(View view) {
		mIsEditing = !mIsEditing;

		TextView textView = (TextView) view;
		textView.setText(mIsEditing ? R.string.label_done : R.string.label_edit);
		textView.setBackgroundResource(mIsEditing ? R.drawable.btn_blue
				: R.drawable.btn_tool);

		mAdapter.reloadData();
	}

	/**
	 * Returns true for the two add actions and false for any other item id.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_add_agent:
			UtilDialog.showTextInputDialog(this,
					getString(R.string.action_add_agent), "",
					new UtilDialog.CompletionHandler() {

						@Override
						public void onComplete(String name, boolean canceled) {
							if (canceled)
								return;

							// Simple check
							if (name.length() == 0) {
								Toast.makeText(
										IdentitySettingActivity.this,
										R.string.error_name_cannot_be_emtpy,
										Toast.LENGTH_SHORT).show();
								return;
							}

							AgentDao dao = S.daoSession
									.getAgentDao();

							// A name is inserted only when an equality query on Name counts zero
							// matches; otherwise a name-exists toast is shown and nothing is
							// written.
							if (dao.queryBuilder()
									.where(AgentDao.Properties.Name
											.eq(name)).count() == 0) {
								dao.insert(new Agent(null, name));
								// Re-reading the list gives the new agent a row; reloading without
								// it would render from the old snapshot.
								mAgents = dao.queryBuilder().list();
								mAdapter.reloadData();
							} else {
								Toast.makeText(IdentitySettingActivity.this,
										R.string.error_name_exists,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
		case R.id.action_add_manufacturer:
			UtilDialog.showTextInputDialog(this,
					getString(R.string.action_add_manufacturer), "",
					new UtilDialog.CompletionHandler() {

						@Override
						public void onComplete(String name, boolean canceled) {
							if (canceled)
								return;

							// Simple check
							if (name.length() == 0) {
								Toast.makeText(
										IdentitySettingActivity.this,
										R.string.error_name_cannot_be_emtpy,
										Toast.LENGTH_SHORT).show();
								return;
							}

							ManufacturerDao dao = S.daoSession
									.getManufacturerDao();

							// Same duplicate rule, checked only against manufacturer names, so one
							// name may exist both as an agent and as a manufacturer.
							if (dao.queryBuilder()
									.where(ManufacturerDao.Properties.Name
											.eq(name)).count() == 0) {
								dao.insert(new Manufacturer(null, name));
								mManufacturers = dao.queryBuilder().list();
								mAdapter.reloadData();
							} else {
								Toast.makeText(IdentitySettingActivity.this,
										R.string.error_name_exists,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
		default:
			return false;
		}
		return true;
	}

	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId) {
			// Converts the flat list position, which includes section headers, into a section and
			// row.
			TableViewCellPosition position = mAdapter.getCellPositionForPosition(itemPosition);

			SharedPreferences.Editor editor = S.pref.edit();

			// Row 0 stores 0 for no default; other rows store the id at index row - 1. Example:
			// agents with ids 5 and 7, tapping agent row 2 stores 7.
			if (position.section == 0)
				editor.putLong("PREF_DEFAULT_AGENT_ID", position.row > 0 ? mAgents.get(position.row - 1).getId() : 0);
			else
				editor.putLong("PREF_DEFAULT_MANUFACTURER_ID", position.row > 0 ? mManufacturers.get(position.row - 1).getId() : 0);

			// commit writes synchronously, so the reload below sees the new default when it sets
			// the check boxes.
			editor.commit();

			mAdapter.reloadData();
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
	}

	/**
	 * Section 0 is agents and section 1 manufacturers, each with a leading blank row.
	 */
	private class DataSource extends BaseTableViewDataSource {

		@Override
		public int numberOfSections(TableViewAdapter adapter) {
			return 2;
		}

		@Override
		public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
			// Row 0 is the empty entry that stands for no default
			return (section == 0 ? mAgents : mManufacturers).size() + 1;
		}

		@Override
		public String titleForSection(TableViewAdapter adapter, int section) {
			return getString(section == 0 ? R.string.label_agent : R.string.label_manufacturer);
		}

		@Override
		public View viewForCellAt(TableViewAdapter adapter,
				final TableViewCellPosition pos, boolean isFirstRowInSection,
				boolean isLastRowInSection) {
			View cellView = adapter.standardCellViewForPosition(pos);

			TextView textView = (TextView) cellView.findViewById(R.id.cell_title_textview);
			ToggleButton checkBox = (ToggleButton) cellView.findViewById(R.id.cell_checkbox);
			checkBox.setVisibility(View.VISIBLE);

			// Row 0 keeps id 0 and an empty title, so the blank row is checked exactly when the
			// stored default is 0 or unset.
			long id = 0;
			String title = "";
			long identityId = 0;

			if (pos.section == 0) {
				identityId = S.pref.getLong("PREF_DEFAULT_AGENT_ID", 0);
				
				if (pos.row > 0) {
					id = mAgents.get(pos.row - 1).getId();
					title = mAgents.get(pos.row - 1).getName();
				}
			} else {
				identityId = S.pref.getLong("PREF_DEFAULT_MANUFACTURER_ID", 0);
				
				if (pos.row > 0) {
					id = mManufacturers.get(pos.row - 1).getId();
					title = mManufacturers.get(pos.row - 1).getName();
				}
			}

			checkBox.setChecked(id == identityId);
			textView.setText(title);
			
			// The blank row gets neither control, so it can't be deleted or renamed.
			if (pos.row > 0) {
				if (mIsEditing) {
					TextView button = (TextView) cellView.findViewById(R.id.cell_edit_button);
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// pos is captured when the cell is built; the delete helpers re-query
							// the list before this reload redraws it.
							if (pos.section == 0)
								deleteAgent(mAgents.get(pos.row - 1));
							else
								deleteManufacturer(mManufacturers.get(pos.row - 1));
							
							mAdapter.reloadData();
						}
					});
				} else {
					ImageView imageView = (ImageView) cellView.findViewById(R.id.cell_accessory_image_view);
					imageView.setVisibility(View.VISIBLE);
					imageView.setBackgroundResource(R.drawable.ic_disclosure);
					imageView.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							if (pos.section == 0)
								editAgentName(mAgents.get(pos.row - 1));
							else
								editManufacturerName(mManufacturers.get(pos.row - 1));
						}
					});
				}
			}
			
			return cellView;
		}
	}

	/**
	 * On a non-empty name that no agent holds, the entity is renamed in place and updated, so
	 * mAgents needs no re-query. Submitting the unchanged name is rejected, since the query finds
	 * the agent itself.
	 */
	private void editAgentName(final Agent agent) {
		UtilDialog.showTextInputDialog(this,
				getString(R.string.label_edit_agent), agent.getName(),
				new UtilDialog.CompletionHandler() {

					@Override
					public void onComplete(String name, boolean canceled) {
						if (canceled)
							return;

						// Simple check
						if (name.length() == 0) {
							Toast.makeText(IdentitySettingActivity.this,
									R.string.error_name_cannot_be_emtpy,
									Toast.LENGTH_SHORT).show();
							return;
						}

						AgentDao dao = S.daoSession
								.getAgentDao();

						if (dao.queryBuilder()
								.where(AgentDao.Properties.Name
										.eq(name)).count() == 0) {
							agent.setName(name);
							dao.update(agent);
							mAdapter.reloadData();
						} else {
							Toast.makeText(IdentitySettingActivity.this,
									R.string.error_name_exists,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Manufacturer counterpart of editAgentName, with the same empty and duplicate checks against
	 * manufacturer names.
	 */
	private void editManufacturerName(final Manufacturer manufacturer) {
		UtilDialog.showTextInputDialog(this,
				getString(R.string.label_edit_manufacturer), manufacturer.getName(),
				new UtilDialog.CompletionHandler() {

					@Override
					public void onComplete(String name, boolean canceled) {
						if (canceled)
							return;

						// Simple check
						if (name.length() == 0) {
							Toast.makeText(IdentitySettingActivity.this,
									R.string.error_name_cannot_be_emtpy,
									Toast.LENGTH_SHORT).show();
							return;
						}

						ManufacturerDao dao = S.daoSession.getManufacturerDao();
						
						if (dao.queryBuilder().where(ManufacturerDao.Properties.Name
										.eq(name)).count() == 0) {
							manufacturer.setName(name);
							dao.update(manufacturer);
							mAdapter.reloadData();
						} else {
							Toast.makeText(IdentitySettingActivity.this,
									R.string.error_name_exists,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	/**
	 * The default is reset to 0 before deleting, so the preference never keeps a deleted agent's
	 * id; the caller reloads the adapter afterwards.
	 */
	private void deleteAgent(Agent agent) {
		if (agent.getId() == S.pref.getLong("PREF_DEFAULT_AGENT_ID", 0)) {
			SharedPreferences.Editor editor = S.pref.edit();
			editor.putLong("PREF_DEFAULT_AGENT_ID", 0);
			editor.commit();
		}
		
		AgentDao dao = S.daoSession.getAgentDao();
		
		dao.delete(agent);
		mAgents = dao.queryBuilder().list();
	}
	
	/**
	 * Same steps as deleteAgent, using the manufacturer table and default key.
	 */
	private void deleteManufacturer(Manufacturer manufacturer) {
		if (manufacturer.getId() == S.pref.getLong("PREF_DEFAULT_MANUFACTURER_ID", 0)) {
			SharedPreferences.Editor editor = S.pref.edit();
			editor.putLong("PREF_DEFAULT_MANUFACTURER_ID", 0);
			editor.commit();
		}
		
		ManufacturerDao dao = S.daoSession.getManufacturerDao();
		
		dao.delete(manufacturer);
		mManufacturers = dao.queryBuilder().list();
	}
}
