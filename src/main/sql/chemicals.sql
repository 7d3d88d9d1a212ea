-- Bundled chemical safety data; the build turns it into assets/chemicals_20140130.sqlite with sqlite3.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE chemical (chemical_id INTEGER PRIMARY KEY, ename TEXT, cname TEXT);
INSERT INTO chemical VALUES
 (1, 'Acetone', '丙酮'),
 (2, 'Sulphuric acid', '硫酸'),
 (3, 'Methanol', '甲醇'),
 (4, 'Hydrogen peroxide solution', '過氧化氫溶液'),
 (5, 'Picric acid', '苦味酸'),
 (6, 'Toluene', '甲苯');

CREATE TABLE risk (risk_id INTEGER PRIMARY KEY, english TEXT, chinese TEXT);
INSERT INTO risk VALUES
 (1, 'Risk of explosion by shock, friction, fire or other sources of ignition', '受撞擊、摩擦、火燒或其他火源影響時有爆炸危險'),
 (2, 'Contact with combustible material may cause fire', '與可燃物料接觸可能會引致火警'),
 (3, 'Highly flammable', '高度易燃'),
 (4, 'Harmful by inhalation and if swallowed', '吸入及吞服有害'),
 (5, 'Toxic by inhalation, in contact with skin and if swallowed', '吸入、與皮膚接觸及吞服均有毒'),
 (6, 'Causes severe burns', '引致嚴重灼傷'),
 (7, 'Irritating to eyes', '刺激眼睛'),
 (8, 'Irritating to skin', '刺激皮膚'),
 (9, 'Vapours may cause drowsiness and dizziness', '蒸氣可能引致睡意及暈眩');

CREATE TABLE precaution (precaution_id INTEGER PRIMARY KEY, english TEXT, chinese TEXT);
INSERT INTO precaution VALUES
 (1, 'Keep out of the reach of children', '切勿放在兒童可觸及之處'),
 (2, 'Keep container in a well-ventilated place', '將容器存放於空氣流通的地方'),
 (3, 'Keep away from sources of ignition - No smoking', '遠離火源 - 禁止吸煙'),
 (4, 'In case of contact with eyes, rinse immediately with plenty of water and seek medical advice', '如眼睛接觸本品，立即用大量清水清洗，並尋求醫生意見'),
 (5, 'Never add water to this product', '切勿將水加入本品'),
 (6, 'Wear suitable protective clothing, gloves and eye/face protection', '穿上適當的防護衣服、戴上手套及護眼/護面用品'),
 (7, 'In case of accident or if you feel unwell, seek medical advice immediately', '如遇意外或感到不適，立即尋求醫生意見');

CREATE TABLE classification (classification_id INTEGER PRIMARY KEY, english TEXT, chinese TEXT);
INSERT INTO classification VALUES
 (1, 'Corrosive', '腐蝕性'),
 (2, 'Explosive', '爆炸性'),
 (3, 'Flammable', '易燃'),
 (4, 'Harmful', '有害'),
 (5, 'Irritant', '刺激性'),
 (6, 'Oxidizing', '氧化性'),
 (7, 'Toxic', '有毒');

CREATE TABLE chemical_risk (chemical_id INTEGER, risk_id INTEGER);
INSERT INTO chemical_risk VALUES (1, 3), (1, 7), (1, 9), (2, 6), (3, 3), (3, 5), (4, 2), (4, 4), (4, 6), (5, 1), (5, 5), (6, 3), (6, 8), (6, 9);
CREATE TABLE chemical_precaution (chemical_id INTEGER, precaution_id INTEGER);
INSERT INTO chemical_precaution VALUES (1, 2), (1, 3), (1, 4), (2, 4), (2, 5), (2, 7), (3, 3), (3, 6), (3, 7), (4, 4), (4, 6), (5, 3), (5, 7), (6, 3), (6, 6);
CREATE TABLE chemical_classification (chemical_id INTEGER, classification_id INTEGER);
INSERT INTO chemical_classification VALUES (1, 3), (1, 5), (2, 1), (3, 3), (3, 7), (4, 6), (4, 1), (5, 2), (5, 7), (6, 3), (6, 4);

-- exempt_quantity (column 4) holds the regulation's text in both languages; the app rewrites parts of it.
CREATE TABLE fire_dangerous_goods (dang_goods_id INTEGER PRIMARY KEY, ename TEXT, cname TEXT, category TEXT, exempt_quantity TEXT, label TEXT);
INSERT INTO fire_dangerous_goods VALUES
 (1, 'Petrol', '汽油', '5', '20 litres', 'B1'),
 (2, 'Potable Spirits', '可飲用烈酒', '5', '250 litres (Also see Reg.169(2)) 250 公升 (另見危險品(普通)條' || char(63925) || '第169(2)條)', 'B2'),
 (3, 'Cotton (Raw)', '原棉', '8', 'See Note 1 請' || char(63851) || '閱第1項附註', 'D'),
 (4, 'Sulphuric acid', '硫酸', '3', '20 litres', 'C1'),
 (5, 'Sodium cyanide', '氰化鈉', '4', '1 kilogram', 'E'),
 (6, 'Oxygen, compressed', '壓縮氧氣', '2', 'See  Note 2 請參閱第2項附註', 'G');

CREATE TABLE oel (substanceid INTEGER PRIMARY KEY, ename TEXT, cname TEXT, cas_no TEXT, twa_ppm TEXT, twa_mgm3 TEXT, stel_ppm TEXT, stel_mgm3 TEXT, ceiling_ppm TEXT, ceiling_mgm3 TEXT, remarks TEXT);
INSERT INTO oel VALUES
 (1, 'Acetone', '丙酮', '67-64-1', '500', '1188', '750', '1782', NULL, NULL, 'A4'),
 (2, 'Benzene', '苯', '71-43-2', '0.5', '1.6', '2.5', '8', NULL, NULL, 'A1, Skin'),
 (3, 'Formaldehyde', '甲醛', '50-00-0', NULL, NULL, NULL, NULL, '0.3', '0.37', 'A2, Sen'),
 (4, 'Methanol', '甲醇', '67-56-1', '200', '262', '250', '328', NULL, NULL, 'Skin'),
 (5, 'Toluene', '甲苯', '108-88-3', '50', '188', NULL, NULL, NULL, NULL, 'A4, Skin');

CREATE TABLE oel_remarks (remark_code TEXT, english TEXT, chinese TEXT);
INSERT INTO oel_remarks VALUES
 ('A1', 'Confirmed human carcinogen', '確認的人類致癌物'),
 ('A2', 'Suspected human carcinogen', '懷疑的人類致癌物'),
 ('A4', 'Not classifiable as a human carcinogen', '不能分類為人類致癌物'),
 ('Skin', 'Danger of absorption through the skin', '可經皮膚吸收'),
 ('Sen', 'Sensitizer', '致敏物');

CREATE TABLE history (history_id INTEGER PRIMARY KEY, substance_id INTEGER, ename TEXT, cname TEXT, section_id INTEGER, type TEXT, timestamp TEXT);
