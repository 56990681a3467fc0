-- Assets area (asset management server settings).

-- AssetCoreServerInfo.setIsAssetCoreEnabled stores its value through ConfigurableEntity.updateValue, which takes
-- only settings whose allowed-values list is CUSTOM; the list of the asset management settings is made so.
UPDATE :fp_schema.cfg_allow_val_list l
   SET cfg_list_type_name = 'CUSTOM'
  FROM :fp_schema.cfg_setting s
 WHERE s.cfg_allow_val_list_id = l.cfg_allow_val_list_id
   AND s.spec_class_name = 'com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerSettings';
