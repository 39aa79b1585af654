-- Stand-in for the ERP's EMS JSON server (not the real server): schema and rows of its in-memory
-- H2 database, loaded at every start. One section per module: a module adds its tables and rows
-- in a section of its own below the base section.

-- ==== Základ: server, zařízení, uživatelé, práva, databáze, seznamy, notifikace, dokumenty, aplikace

CREATE TABLE verze (server VARCHAR(50), major VARCHAR(10), minor VARCHAR(10), release VARCHAR(10), build VARCHAR(10), license VARCHAR(100));
INSERT INTO verze VALUES ('EMS (náhradní server)', '1', '0', '0', '1', 'Testovací licence');

-- Server accounts for HTTP Basic authentication (server user and password of the connection form).
CREATE TABLE server_ucty (uzivatel VARCHAR(50) PRIMARY KEY, heslo VARCHAR(50) NOT NULL);
INSERT INTO server_ucty VALUES ('ems', 'ems');

-- Devices; /EMS/devicereg adds rows with potvrzeno 'N', /EMS/confirm sets 'A'.
CREATE TABLE zarizeni (id VARCHAR(40) PRIMARY KEY, nazev VARCHAR(100) NOT NULL, kod_potvrzeni VARCHAR(20), potvrzeno CHAR(1) DEFAULT 'N' NOT NULL);
INSERT INTO zarizeni VALUES
  ('TERMINAL-01', 'Sklad - terminál 1', NULL, 'A'),
  ('TERMINAL-02', 'Terminál čeká na potvrzení', '424242', 'N');

CREATE TABLE uzavod (zavod VARCHAR(10) PRIMARY KEY, nazev VARCHAR(100));
INSERT INTO uzavod VALUES ('01', 'Závod Brno'), ('02', 'Závod Zlín'), ('03', 'Závod Olomouc');

CREATE TABLE databaze (id VARCHAR(20) PRIMARY KEY, nazev VARCHAR(100), popis VARCHAR(200));
INSERT INTO databaze VALUES
  ('ENTRY', 'Entry', 'Ostrá databáze'),
  ('ENTRY_TEST', 'Entry test', 'Testovací databáze'),
  ('ENTRY_2019', 'Entry 2019', 'Archiv roku 2019');

-- Users; the app sends md5(UPPER(password)) in lower-case hex, the server hashes heslo the same way.
CREATE TABLE uzivatele (uzivatel VARCHAR(30) PRIMARY KEY, heslo VARCHAR(50) NOT NULL, jmeno VARCHAR(100), zavod VARCHAR(10));
INSERT INTO uzivatele VALUES
  ('novak', 'heslo', 'Jan Novák', '01'),
  ('svoboda', 'Tajne.123', 'Eva Svobodová', '02'),
  ('dvorak', 'sklad', 'Petr Dvořák', '03');

CREATE TABLE uzivatele_db (uzivatel VARCHAR(30) NOT NULL, db_id VARCHAR(20) NOT NULL, PRIMARY KEY (uzivatel, db_id));
INSERT INTO uzivatele_db VALUES ('novak', 'ENTRY'), ('svoboda', 'ENTRY'), ('svoboda', 'ENTRY_TEST'), ('dvorak', 'ENTRY_TEST');

-- Module rights codes of the app (Entry's module list).
CREATE TABLE moduly (id_prava VARCHAR(10) PRIMARY KEY, nazev VARCHAR(100));
INSERT INTO moduly VALUES
  ('20000101', 'CRM příležitosti'), ('20000102', 'CRM realizace prodejů'),
  ('20000201', 'Sklad'), ('20000202', 'Zobrazit prodejní ceny'),
  ('20000301', 'Stav umístění'), ('20000302', 'Změna umístění'), ('20000303', 'Požadavky na obaly'),
  ('20000304', 'Požadavky na pomoc'), ('20000305', 'Přiřadit přípravek'), ('20000306', 'Vzhledová kontrola'),
  ('20000401', 'Průběžné výsledky'), ('20000402', 'Náklady a výnosy'), ('20000403', 'Prodej dle odběratelů'),
  ('20000404', 'Nákup dle dodavatelů'), ('20000405', 'TOP položky'), ('20000406', 'Pohledávky po splatnosti'),
  ('20000407', 'Závazky po splatnosti'), ('20000408', 'Nevykryté objednávky došlé'), ('20000409', 'Kurzovní lístek'),
  ('20000410', 'Objednávky došlé'),
  ('20000501', 'Adresář firem'),
  ('20000600', 'Pracovníci'), ('20000601', 'Pracovníci OOPP'), ('20000602', 'OOPP požadavky'), ('20000603', 'OOPP šuplík'),
  ('20000701', 'Objednávky vydané'), ('20000702', 'Podpis objednávek vydaných'),
  ('20000801', 'Inventura majetku');

-- Rights per user and module code: visible/edit/insert/delete as A/N.
CREATE TABLE prava (uzivatel VARCHAR(30) NOT NULL, id_prava VARCHAR(10) NOT NULL, zobrazit CHAR(1), upravit CHAR(1), zapsat CHAR(1), smazat CHAR(1), PRIMARY KEY (uzivatel, id_prava));
INSERT INTO prava SELECT 'novak', id_prava, 'A', 'A', 'A', 'A' FROM moduly;
INSERT INTO prava SELECT 'svoboda', id_prava, 'A', 'N', CASE WHEN id_prava LIKE '200001%' THEN 'A' ELSE 'N' END, 'N'
  FROM moduly WHERE id_prava LIKE '200001%' OR id_prava LIKE '200004%';
INSERT INTO prava SELECT 'dvorak', id_prava, CASE WHEN id_prava = '20000202' THEN 'N' ELSE 'A' END,
  CASE WHEN id_prava = '20000302' THEN 'A' ELSE 'N' END, 'N', 'N'
  FROM moduly WHERE id_prava LIKE '200002%' OR id_prava LIKE '200003%' OR id_prava = '20000801';

-- /EMS/list/obecny modul+nazev: form settings; nazev of the request is a LIKE pattern on formular.
CREATE TABLE form_nastaveni (modul VARCHAR(10) NOT NULL, formular VARCHAR(30) NOT NULL, nazev VARCHAR(60) NOT NULL, hodnota VARCHAR(1000));
INSERT INTO form_nastaveni VALUES
  ('P', 'FIRMY', 'ICO', 'A'), ('P', 'FIRMY', 'DIC', 'A'),
  ('P', 'CRM', 'SPECIAL_PRO_SANELA', 'N'),
  ('SNPZ', 'SKLAD', 'ZAKMAT', 'N');

-- /EMS/list/obecny filtr=<table>: named filters; podminka is the SQL condition a module applies.
CREATE TABLE filtry (tabulka VARCHAR(30) NOT NULL, nazev VARCHAR(60) NOT NULL, podminka VARCHAR(1000), poradi INTEGER DEFAULT 0);
INSERT INTO filtry VALUES
  ('FFIRMY', 'Aktivní firmy', 'VYRAZENA = ''N''', 1),
  ('FFIRMY', 'Vyřazené firmy', 'VYRAZENA = ''A''', 2);

-- /EMS/list/obecny tabulka+sloupec: the description (popis) expression of a codebook; without a row popis is empty.
CREATE TABLE ciselniky (tabulka VARCHAR(30) NOT NULL, sloupec VARCHAR(30) NOT NULL, popis VARCHAR(200) NOT NULL, PRIMARY KEY (tabulka, sloupec));
INSERT INTO ciselniky VALUES ('UZAVOD', 'ZAVOD', 'NAZEV');

-- Notifications (/EMS/notifikace). A row is for one user (uzivatel) or all (NULL), one database or
-- all, and needs the module right id_prava when one is set; zavod is matched by 140zavod.
-- Modules may redefine the view notifikace_v to add rows computed from their own tables.
CREATE TABLE notifikace (id_typ INTEGER NOT NULL, sys_klic VARCHAR(30) NOT NULL, nazev VARCHAR(100),
  text_1 VARCHAR(100), text_2 VARCHAR(100), text_3 VARCHAR(100), text_4 VARCHAR(100), hodnota_1 NUMERIC(18,4),
  popis VARCHAR(500), datum_1 TIMESTAMP, uzivatel VARCHAR(30), db_id VARCHAR(20), zavod VARCHAR(10), id_prava VARCHAR(10));
INSERT INTO notifikace VALUES
  (100, 'OB-1', 'Požadavek na obaly', 'Závod Brno', 'Paleta EUR', NULL, NULL, 12, NULL, DATEADD('MINUTE', -10, LOCALTIMESTAMP), NULL, 'ENTRY', '01', '20000303'),
  (110, 'PO-7', 'Požadavek na pomoc', 'seřizovače', 'Z24-0117', '30 - lisování', NULL, NULL, 'Lis L12', DATEADD('MINUTE', -5, LOCALTIMESTAMP), NULL, 'ENTRY', '01', '20000304'),
  (140, 'MA-3', 'Požadavek na materiál', 'Závod Zlín', '08:00', 'SK01', 'SK02', NULL, 'Linka 2', DATEADD('DAY', 1, CURRENT_DATE), NULL, NULL, '02', NULL),
  (150, 'OV240015', 'Objednávka k podpisu', NULL, NULL, NULL, NULL, 15400, 'Ocel s.r.o. - plech 2 mm', LOCALTIMESTAMP, 'novak', 'ENTRY', NULL, '20000702');
CREATE VIEW notifikace_v AS SELECT * FROM notifikace;

-- Document attachments (/EMS/dokumenty): agenda FIRMY, PRILEZIT, OBJ_DOSLE, OBJ_VYDANE or SKL_POLOZKY + record key.
CREATE TABLE dokumenty (id_dokumentu INTEGER PRIMARY KEY, agenda VARCHAR(20) NOT NULL, klic VARCHAR(30) NOT NULL, titulek VARCHAR(100),
  popis VARCHAR(500), registrace TIMESTAMP, typ VARCHAR(10), soubor VARCHAR(260), obsah BLOB);
INSERT INTO dokumenty VALUES
  (1, 'FIRMY', '1001', 'Rámcová smlouva', 'Smlouva na rok 2024', TIMESTAMP '2024-01-15 09:30:00', 'txt', 'smlouvy/smlouva_1001.txt',
   X'52616d636f766120736d6c6f75766120632e203130303120286e61687261646e692073657276657220454d53290a'),
  (2, 'FIRMY', '1001', 'Web firmy', '', TIMESTAMP '2024-02-01 08:00:00', 'url', 'https://www.example.com/', NULL);

-- App builds (/EMS/apk/aktualizace): the newest one above the version the app sends is downloaded.
CREATE TABLE aplikace (id VARCHAR(20) DEFAULT '' NOT NULL, verze VARCHAR(20) NOT NULL, soubor VARCHAR(100), obsah BLOB, PRIMARY KEY (id, verze));
INSERT INTO aplikace VALUES ('', '1.0', 'entry.apk', X'504b030420454d53207374616e642d696e3a20706c616365686f6c6465722041504b20312e300a');

-- ==== Manažer: účty a účetní deník, náklady a výnosy (UDENIK_VYHODNOCENI), faktury, objednávky došlé (SOBJDT), kurzovní lístek

CREATE TABLE skupiny_uctu (skupina_id VARCHAR(2) PRIMARY KEY, skupina_popis VARCHAR(60) NOT NULL);
INSERT INTO skupiny_uctu VALUES ('10', 'Bankovní účty'), ('20', 'Pokladny'), ('30', 'Peníze na cestě'), ('40', 'Pohledávky'), ('50', 'Závazky');

-- Accounts; those with a group are the running results (/EMS/manazer/prubeznevysledky), 5xx costs and 6xx revenues.
CREATE TABLE ucty (ucet VARCHAR(10) PRIMARY KEY, nazev VARCHAR(100) NOT NULL, skupina_id VARCHAR(2), kod_meny VARCHAR(3));
INSERT INTO ucty VALUES
  ('221100', 'Komerční banka', '10', 'CZK'), ('221200', 'Komerční banka EUR', '10', 'EUR'),
  ('211100', 'Pokladna Brno', '20', 'CZK'), ('261000', 'Peníze na cestě', '30', 'CZK'),
  ('311000', 'Odběratelé', '40', 'CZK'), ('321000', 'Dodavatelé', '50', 'CZK'),
  ('501000', 'Spotřeba materiálu', NULL, 'CZK'), ('602000', 'Tržby z prodeje služeb', NULL, 'CZK');

CREATE TABLE strediska (stredisko VARCHAR(10) PRIMARY KEY, nazev VARCHAR(100));
INSERT INTO strediska VALUES ('100', 'Výroba'), ('200', 'Obchod');

-- Accounting journal: balances are SUM(md) and SUM(dal) per account, the _mena columns in the account's currency.
CREATE TABLE udenik (id INTEGER PRIMARY KEY, datum DATE NOT NULL, ucet VARCHAR(10) NOT NULL, md NUMERIC(18,2) DEFAULT 0 NOT NULL, dal NUMERIC(18,2) DEFAULT 0 NOT NULL,
  md_mena NUMERIC(18,2) DEFAULT 0 NOT NULL, dal_mena NUMERIC(18,2) DEFAULT 0 NOT NULL, zavod VARCHAR(10), stredisko VARCHAR(10), doklad VARCHAR(20));
INSERT INTO udenik VALUES
  (1, DATE '2024-01-02', '221100', 500000, 0, 0, 0, '01', '100', 'BV24001'),
  (2, DATE '2024-02-28', '221100', 0, 180000, 0, 0, '01', '100', 'BV24002'),
  (3, DATE '2024-01-15', '221200', 50000, 0, 2000, 0, '01', '200', 'BV24003'),
  (4, DATE '2024-01-10', '211100', 20000, 5000, 0, 0, '01', '100', 'PD24001'),
  (5, DATE '2024-03-29', '261000', 0, 8000, 0, 0, '01', '100', 'ID24001'),
  (6, DATE '2024-03-31', '311000', 375100, 141000, 0, 0, '01', '200', 'ID24002'),
  (7, DATE '2024-03-31', '321000', 84700, 242000, 0, 0, '01', '100', 'ID24003'),
  (11, DATE '2024-01-31', '501000', 40000, 0, 0, 0, '01', '100', 'ID24011'),
  (12, DATE '2024-01-31', '602000', 0, 65000, 0, 0, '01', '100', 'ID24012'),
  (13, DATE '2024-01-31', '501000', 20000, 0, 0, 0, '02', '200', 'ID24013'),
  (14, DATE '2024-01-31', '602000', 0, 30000, 0, 0, '02', '200', 'ID24014'),
  (15, DATE '2024-02-29', '501000', 50000, 0, 0, 0, '01', '100', 'ID24015'),
  (16, DATE '2024-02-29', '602000', 5000, 75000, 0, 0, '01', '100', 'ID24016'),
  (17, DATE '2024-03-29', '501000', 30000, 0, 0, 0, '01', '100', 'ID24017'),
  (18, DATE '2024-03-29', '602000', 0, 20000, 0, 0, '01', '100', 'ID24018'),
  (19, DATE '2024-03-29', '501000', 10000, 0, 0, 0, '02', '200', 'ID24019');

-- Costs (5xx, MD - DAL) and revenues (6xx, DAL - MD) by plant and cost centre (/EMS/manazer/nakladyvynosymesicne, codebooks ZAVOD and STREDISKO).
CREATE VIEW UDENIK_VYHODNOCENI AS SELECT datum, zavod, stredisko, ucet,
  CASE WHEN ucet LIKE '5%' THEN md - dal ELSE 0 END AS naklady, CASE WHEN ucet LIKE '6%' THEN dal - md ELSE 0 END AS vynosy
  FROM udenik WHERE ucet LIKE '5%' OR ucet LIKE '6%';
INSERT INTO ciselniky VALUES
  ('UDENIK_VYHODNOCENI', 'ZAVOD', '(SELECT z.nazev FROM uzavod z WHERE z.zavod = UDENIK_VYHODNOCENI.zavod)'),
  ('UDENIK_VYHODNOCENI', 'STREDISKO', '(SELECT s.nazev FROM strediska s WHERE s.stredisko = UDENIK_VYHODNOCENI.stredisko)');

-- Invoices: druh V issued (receivables, group 40, account 311000), P received (payables, group 50, 321000);
-- typfak F invoice, Z advance invoice; debt = suma_s - uhrazeno. Due dates of unpaid ones are relative to today.
CREATE TABLE faktury (doklad VARCHAR(20) PRIMARY KEY, druh CHAR(1) NOT NULL, typfak CHAR(1) DEFAULT 'F' NOT NULL, ucet VARCHAR(10) NOT NULL,
  kod_firmy VARCHAR(10), nazev_1r VARCHAR(100), ulice VARCHAR(100), mesto VARCHAR(60), stat VARCHAR(3), var_symb VARCHAR(20),
  datum_vystaveni DATE NOT NULL, datum_splatnosti DATE, suma_b NUMERIC(18,2) NOT NULL, suma_s NUMERIC(18,2) NOT NULL, uhrazeno NUMERIC(18,2) DEFAULT 0 NOT NULL,
  zpusob_platby VARCHAR(30), popis VARCHAR(200), stredisko VARCHAR(10));
INSERT INTO faktury VALUES
  ('F24001', 'V', 'F', '311000', '1001', 'Strojírny Brno a.s.', 'Křenová 12', 'Brno', 'CZ', '24001', DATE '2024-01-15', DATE '2024-01-29', 100000, 121000, 121000, 'Převodem', 'Čerpadla a ventily', '100'),
  ('F24002', 'V', 'F', '311000', '1002', 'Kovo Zlín s.r.o.', 'Tř. Tomáše Bati 20', 'Zlín', 'CZ', '24002', DATE '2024-01-20', DATEADD('DAY', -45, CURRENT_DATE), 50000, 60500, 0, 'Převodem', 'Čerpadla a filtry', '100'),
  ('F24003', 'V', 'F', '311000', '1003', 'Hager GmbH', 'Hauptstraße 5', 'Dresden', 'DE', '24003', DATE '2024-02-05', DATEADD('DAY', -10, CURRENT_DATE), 80000, 96800, 0, 'Převodem', 'Ventily a čerpadla', '200'),
  ('F24004', 'V', 'F', '311000', '1001', 'Strojírny Brno a.s.', 'Křenová 12', 'Brno', 'CZ', '24004', DATE '2024-02-20', DATEADD('DAY', -200, CURRENT_DATE), 40000, 48400, 20000, 'Převodem', 'Filtry', '100'),
  ('F24005', 'V', 'F', '311000', '1004', 'Slovakia Trade s.r.o.', 'Hlavná 8', 'Bratislava', 'SK', '24005', DATE '2024-03-10', DATEADD('DAY', 10, CURRENT_DATE), 30000, 36300, 0, 'Převodem', 'Čerpadla', '200'),
  ('Z24001', 'V', 'Z', '311000', '1002', 'Kovo Zlín s.r.o.', 'Tř. Tomáše Bati 20', 'Zlín', 'CZ', '24901', DATE '2024-03-15', DATEADD('DAY', -95, CURRENT_DATE), 10000, 12100, 0, 'Hotově', 'Záloha na filtry', '100'),
  ('P24001', 'P', 'F', '321000', '2001', 'Ocel s.r.o.', 'Vídeňská 40', 'Brno', 'CZ', '8801', DATE '2024-01-10', DATE '2024-01-24', 70000, 84700, 84700, 'Převodem', 'Plech 2 mm', '100'),
  ('P24002', 'P', 'F', '321000', '2002', 'Hutní materiál a.s.', 'Ostravská 3', 'Ostrava', 'CZ', '8802', DATE '2024-02-12', DATEADD('DAY', -20, CURRENT_DATE), 45000, 54450, 0, 'Převodem', 'Profily', '100'),
  ('P24003', 'P', 'F', '321000', '2003', 'Wien Metall GmbH', 'Ring 1', 'Wien', 'AT', '8803', DATE '2024-03-01', DATEADD('DAY', -70, CURRENT_DATE), 25000, 30250, 0, 'Převodem', 'Trubky', '100'),
  ('P24004', 'P', 'F', '321000', '2001', 'Ocel s.r.o.', 'Vídeňská 40', 'Brno', 'CZ', '8804', DATE '2024-03-20', DATEADD('DAY', 5, CURRENT_DATE), 15000, 18150, 0, 'Převodem', 'Plech 3 mm', '100'),
  ('P23101', 'P', 'F', '321000', '2004', 'Plasty Otrokovice s.r.o.', 'Hlavní 1', 'Otrokovice', 'CZ', '7701', DATE '2023-10-05', DATEADD('DAY', -150, CURRENT_DATE), 20000, 24200, 0, 'Převodem', 'Víčka', '100'),
  ('P23102', 'P', 'F', '321000', '2005', 'Gumárny Zubří a.s.', 'Hlavní 2', 'Zubří', 'CZ', '7702', DATE '2023-10-20', DATEADD('DAY', -120, CURRENT_DATE), 12000, 14520, 0, 'Převodem', 'Těsnění', '100'),
  ('P23103', 'P', 'F', '321000', '2006', 'Barvy Laky Praha s.r.o.', 'Hlavní 3', 'Praha', 'CZ', '7703', DATE '2023-11-10', DATEADD('DAY', -100, CURRENT_DATE), 8000, 9680, 0, 'Převodem', 'Barvy', '100'),
  ('P23104', 'P', 'F', '321000', '2007', 'Šrouby Kolín s.r.o.', 'Hlavní 4', 'Kolín', 'CZ', '7704', DATE '2023-12-01', DATEADD('DAY', -300, CURRENT_DATE), 5000, 6050, 0, 'Převodem', 'Šrouby', '100');

-- Invoice lines: the top items (/EMS/manazer/toppolozky) are the sums of the issued invoices' lines.
CREATE TABLE faktury_polozky (doklad VARCHAR(20) NOT NULL, radek INTEGER NOT NULL, cmat VARCHAR(20) NOT NULL, mnozstvi NUMERIC(18,3) NOT NULL, cenacel_rab_b NUMERIC(18,2) NOT NULL, PRIMARY KEY (doklad, radek));
INSERT INTO faktury_polozky VALUES
  ('F24001', 1, 'VYR-100', 10, 60000), ('F24001', 2, 'VYR-200', 20, 40000),
  ('F24002', 1, 'VYR-100', 5, 30000), ('F24002', 2, 'VYR-300', 40, 20000),
  ('F24003', 1, 'VYR-200', 16, 32000), ('F24003', 2, 'VYR-100', 8, 48000),
  ('F24004', 1, 'VYR-300', 80, 40000),
  ('F24005', 1, 'VYR-100', 5, 30000);

-- Named filters of the account detail: UDENH receivables, UDENZ payables (columns of faktury).
INSERT INTO filtry VALUES
  ('UDENH', 'Po splatnosti', 'datum_splatnosti < CURRENT_DATE', 1), ('UDENH', 'Zálohové faktury', 'typfak = ''Z''', 2),
  ('UDENZ', 'Po splatnosti', 'datum_splatnosti < CURRENT_DATE', 1),
  ('SOBJDT', 'Se zahraniční měnou', 'castka_mena IS NOT NULL', 1);

-- Received orders: status O open, U closed, V covered, C partly covered, N new; vykryti N not, C partly, V fully covered.
CREATE TABLE SOBJDT (doklad VARCHAR(20) PRIMARY KEY, kod_rady VARCHAR(5) NOT NULL, kod_firmy VARCHAR(10) NOT NULL, nazev_1r VARCHAR(100), stat VARCHAR(3),
  datum DATE NOT NULL, datum_dodani DATE, status CHAR(1) NOT NULL, vykryti CHAR(1) NOT NULL, suma_b NUMERIC(18,2) NOT NULL, suma_s NUMERIC(18,2) NOT NULL,
  castka_mena NUMERIC(18,2), kod_meny VARCHAR(3), objednav_externi VARCHAR(30), popis VARCHAR(200));
INSERT INTO SOBJDT VALUES
  ('OD23010', 'OD', '1002', 'Kovo Zlín s.r.o.', 'CZ', DATE '2023-11-20', DATE '2023-12-15', 'U', 'V', 20000, 24200, NULL, NULL, 'KZ-2023-88', 'Filtry F 300'),
  ('OD24001', 'OD', '1001', 'Strojírny Brno a.s.', 'CZ', DATE '2024-01-08', DATE '2024-02-15', 'O', 'N', 120000, 145200, NULL, NULL, 'PO-4471', 'Čerpadla ČP 100'),
  ('OD24002', 'OD', '1002', 'Kovo Zlín s.r.o.', 'CZ', DATE '2024-01-22', DATE '2024-03-01', 'O', 'C', 60000, 72600, NULL, NULL, 'KZ-2024-12', 'Filtry a ventily'),
  ('OE24003', 'OE', '1003', 'Hager GmbH', 'DE', DATE '2024-02-14', DATEADD('DAY', 30, CURRENT_DATE), 'O', 'N', 90000, 108900, 3600, 'EUR', 'HG-5531', 'Ventily V 200'),
  ('OD24004', 'OD', '1005', 'Elektro Olomouc s.r.o.', 'CZ', DATE '2024-02-26', DATE '2024-03-20', 'V', 'V', 40000, 48400, NULL, NULL, 'PO-4502', 'Filtry F 300'),
  ('OD24005', 'OD', '1004', 'Slovakia Trade s.r.o.', 'SK', DATE '2024-03-05', DATE '2024-04-10', 'O', 'N', 25000, 30250, NULL, NULL, NULL, 'Čerpadla ČP 100'),
  ('OE24006', 'OE', '1003', 'Hager GmbH', 'DE', DATE '2024-03-18', DATEADD('DAY', 60, CURRENT_DATE), 'O', 'C', 15000, 18150, 600, 'EUR', 'HG-5590', 'Čerpadla ČP 100');
INSERT INTO ciselniky VALUES ('SOBJDT', 'KOD_FIRMY', 'nazev_1r');

-- Exchange rates (/EMS/manazer/kurzovnilistek): the newest rate of each currency valid today; current when valid from today.
CREATE TABLE meny (kod_meny VARCHAR(3) PRIMARY KEY, nazev_meny VARCHAR(50) NOT NULL);
INSERT INTO meny VALUES ('EUR', 'Euro'), ('GBP', 'Britská libra'), ('HUF', 'Maďarský forint'), ('USD', 'Americký dolar');
CREATE TABLE kurzy (kod_meny VARCHAR(3) NOT NULL, datum_platnosti_od DATE NOT NULL, mnozstvi_kurz INTEGER DEFAULT 1 NOT NULL, kurz NUMERIC(18,4) NOT NULL, PRIMARY KEY (kod_meny, datum_platnosti_od));
INSERT INTO kurzy VALUES
  ('EUR', DATEADD('DAY', -1, CURRENT_DATE), 1, 25.10), ('EUR', CURRENT_DATE, 1, 25.20), ('EUR', DATEADD('DAY', 1, CURRENT_DATE), 1, 25.35),
  ('USD', CURRENT_DATE, 1, 23.05), ('GBP', DATEADD('DAY', -7, CURRENT_DATE), 1, 29.40), ('HUF', CURRENT_DATE, 100, 6.35);
