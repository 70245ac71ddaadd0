-- The server database the app reads and writes through ConnectionClass.CONN(): tables, views and
-- the rows the screens need (labels, menus, package titles). Plain T-SQL for Microsoft SQL Server
-- that H2 (MODE=MSSQLServer, flags of res/values/settings.xml) runs as well. One statement per
-- ';' at a line end. Columns the app reads by position (rs.getString(n) of "select *") keep the
-- order noted. Image URL columns are NULL: the app then shows its placeholder.

-- Screen labels: 1 Id, 2 English text, 3 Arabic text
CREATE TABLE tbl_labels (
    Id int NOT NULL PRIMARY KEY,
    labelenglish nvarchar(200) NOT NULL,
    labelarabic nvarchar(200) NOT NULL
);

-- Accounts. 3 password (Forget mails it), 25 the customer's name (Credittransfer,
-- RedeemCustomervoucher). Id is the account number: text, since MainDisplay inserts it as given
-- and Vod parses it as an integer. The flags are 0/1; with stopuser 1 the
-- screens show their welcome line, StoreProductSales says no access unless it is 0.
CREATE TABLE tbl_users (
    Id nvarchar(50) NOT NULL PRIMARY KEY,
    username nvarchar(100) NULL,
    password nvarchar(100) NULL,
    emailaddress nvarchar(100) NULL,
    firstname nvarchar(100) NULL,
    fathersname nvarchar(100) NULL,
    lastname nvarchar(100) NULL,
    mobile nvarchar(50) NULL,
    city nvarchar(100) NULL,
    street nvarchar(200) NULL,
    building nvarchar(100) NULL,
    enduser int NOT NULL DEFAULT 0,
    reseller int NOT NULL DEFAULT 0,
    hotspotuser int NOT NULL DEFAULT 0,
    stopuser int NOT NULL DEFAULT 0,
    system1id nvarchar(100) NULL,
    system2id nvarchar(100) NULL,
    packagename nvarchar(100) NULL,
    applanguage nvarchar(20) NULL,
    androidid nvarchar(100) NULL,
    createdate nvarchar(20) NULL,
    lastlogin nvarchar(20) NULL,
    active int NOT NULL DEFAULT 1,
    notes nvarchar(500) NULL,
    customername nvarchar(200) NULL
);

-- Account balances, kept by the server: 1 Id (= tbl_users.Id), 4 balance, 7 credit limit
CREATE TABLE balances (
    Id nvarchar(50) NOT NULL PRIMARY KEY,
    username nvarchar(100) NULL,
    currency nvarchar(10) NOT NULL DEFAULT 'LYD',
    balance decimal(18, 2) NOT NULL DEFAULT 0,
    totalcredit decimal(18, 2) NOT NULL DEFAULT 0,
    totaldebit decimal(18, 2) NOT NULL DEFAULT 0,
    creditlimit decimal(18, 2) NOT NULL DEFAULT 0
);

-- Receipts of an account (Reprint): 3 amount
CREATE TABLE balance (
    Id int NOT NULL PRIMARY KEY,
    customeraccount nvarchar(50) NOT NULL,
    amount decimal(18, 2) NOT NULL,
    ddate nvarchar(20) NULL
);

-- Main menu: categories (main = the key of their items, '0' = no items) and items (Id '1'..'14'
-- as MainDisplay's click handler knows them)
CREATE TABLE MaincategoryEnglish (
    Id int NOT NULL PRIMARY KEY,
    Maincategory nvarchar(100) NOT NULL,
    url nvarchar(300) NULL,
    main nvarchar(20) NOT NULL
);

CREATE TABLE Maincategoryarabic (
    Id int NOT NULL PRIMARY KEY,
    Maincategory nvarchar(100) NOT NULL,
    url nvarchar(300) NULL,
    main nvarchar(20) NOT NULL
);

CREATE TABLE menuenglish (
    Id nvarchar(10) NOT NULL PRIMARY KEY,
    name nvarchar(100) NOT NULL,
    url nvarchar(300) NULL,
    category nvarchar(20) NOT NULL
);

CREATE TABLE menuarabic (
    Id nvarchar(10) NOT NULL PRIMARY KEY,
    name nvarchar(100) NOT NULL,
    url nvarchar(300) NULL,
    category nvarchar(20) NOT NULL
);

-- Packages: the three group titles (2 title) and the packages of each group
CREATE TABLE tbl_packages_cat (
    Id int NOT NULL PRIMARY KEY,
    title nvarchar(100) NOT NULL,
    titlearabic nvarchar(100) NULL
);

CREATE TABLE tbl_packages (
    Id int NOT NULL PRIMARY KEY,
    Package_cat nvarchar(50) NOT NULL,
    Package_name nvarchar(100) NOT NULL,
    Package_desc nvarchar(500) NOT NULL,
    image_url nvarchar(300) NULL
);

-- Certified outlets; distributors_type is N'المقهى' (cafe) or N'وكيل' (agent),
-- distributors_cor the coordinates "latitude,longitude"
CREATE TABLE tbl_distributors (
    Id int NOT NULL PRIMARY KEY,
    distributors nvarchar(200) NOT NULL,
    distributors_type nvarchar(50) NOT NULL,
    distributors_address nvarchar(300) NOT NULL,
    distributors_tel nvarchar(50) NULL,
    distributors_cor nvarchar(100) NULL,
    active int NOT NULL DEFAULT 1
);

-- Credit transfers asked for by end users (the server books them)
CREATE TABLE tbl_credit_transfer (
    Id int IDENTITY(1, 1) NOT NULL PRIMARY KEY,
    ct_date nvarchar(20) NOT NULL,
    user_id_from nvarchar(50) NOT NULL,
    user_id_to nvarchar(50) NOT NULL,
    cr_amount decimal(18, 2) NOT NULL
);

-- Redeemable vouchers of a reseller (partnerid = the reseller's account Id): 7 used (0 = free)
CREATE TABLE tbl_voucher_category (
    Id int NOT NULL PRIMARY KEY,
    voucher_category nvarchar(100) NOT NULL,
    imageurl nvarchar(300) NULL
);

CREATE TABLE vouchers (
    Id int NOT NULL PRIMARY KEY,
    vouchernumber nvarchar(50) NOT NULL,
    vouchervalue decimal(18, 2) NOT NULL,
    partnerid nvarchar(50) NOT NULL,
    vouchercategoryid int NOT NULL,
    customerid nvarchar(50) NULL,
    used int NOT NULL DEFAULT 0,
    dateused nvarchar(20) NULL
);

-- Free vouchers per category and partner
CREATE VIEW QryRedeemvouchercategory AS
SELECT c.Id, c.voucher_category, c.imageurl, COUNT(v.Id) AS count, v.partnerid
FROM tbl_voucher_category c INNER JOIN vouchers v ON v.vouchercategoryid = c.Id
WHERE v.used = 0
GROUP BY c.Id, c.voucher_category, c.imageurl, v.partnerid;

-- Residential vouchers sold by resellers (partnetid = the reseller's system1id, cardtype = the
-- category Id). Positions: 1 id, 2 system1id (the voucher's serial), 3 status, 4 customer_id,
-- 5 full_code, 6 partnetid, 7 cardtype, 8 seriers, 13 purchasedate, 14 customername.
-- Free = status 'active', x1 0, x2 0, androidid '0'. x1 1 = reserved by the device androidid,
-- x2 1 = sold, conflict 1 = lost a race.
CREATE TABLE tbl_resid_voucher_cat (
    Id int NOT NULL PRIMARY KEY,
    voucher_name nvarchar(100) NOT NULL,
    imageurl nvarchar(300) NULL,
    cardvalue decimal(18, 2) NOT NULL
);

CREATE TABLE tbl_resid_vouchers (
    id int NOT NULL PRIMARY KEY,
    system1id nvarchar(50) NOT NULL,
    status nvarchar(20) NOT NULL DEFAULT 'active',
    customer_id nvarchar(50) NOT NULL DEFAULT '',
    full_code nvarchar(100) NOT NULL,
    partnetid nvarchar(100) NOT NULL,
    cardtype int NOT NULL,
    seriers nvarchar(50) NOT NULL DEFAULT '',
    x1 bit NOT NULL DEFAULT 0,
    x2 bit NOT NULL DEFAULT 0,
    androidid nvarchar(100) NOT NULL DEFAULT '0',
    conflict int NOT NULL DEFAULT 0,
    purchasedate nvarchar(20) NULL,
    customername nvarchar(200) NULL,
    system2id nvarchar(50) NULL,
    standby int NOT NULL DEFAULT 0
);

-- Free vouchers per category and partner
CREATE VIEW QryResidouchercategory AS
SELECT c.Id, c.voucher_name, c.imageurl, COUNT(v.id) AS count, c.cardvalue, v.partnetid
FROM tbl_resid_voucher_cat c INNER JOIN tbl_resid_vouchers v ON v.cardtype = c.Id
WHERE v.status = 'active' AND v.x1 = 0 AND v.x2 = 0 AND v.androidid = '0'
GROUP BY c.Id, c.voucher_name, c.imageurl, c.cardvalue, v.partnetid;

-- Orders of residential vouchers placed by resellers
CREATE TABLE tbl_resi_vouchers_order (
    Id int IDENTITY(1, 1) NOT NULL PRIMARY KEY,
    partnarid nvarchar(100) NOT NULL,
    partnername nvarchar(200) NULL,
    [date] nvarchar(20) NOT NULL,
    vouchersorder nvarchar(4000) NOT NULL
);

-- Store: categories, products and the serials sold for them (itemid = tbl_products.Id).
-- serialnumber positions: 1 Id, 4 xnumber (the voucher number), 5 cardcode (printed after "Srl:").
-- Same sale flow as tbl_resid_vouchers, the owner in customername/customeraccount.
CREATE TABLE tbl_category (
    Id int NOT NULL PRIMARY KEY,
    Categoryname nvarchar(100) NOT NULL,
    Categorynamearabic nvarchar(100) NOT NULL,
    url nvarchar(300) NULL,
    active int NOT NULL DEFAULT 1
);

CREATE TABLE tbl_products (
    Id int NOT NULL PRIMARY KEY,
    category int NOT NULL,
    product_name nvarchar(100) NOT NULL,
    price decimal(18, 2) NOT NULL,
    image_path nvarchar(300) NULL,
    active int NOT NULL DEFAULT 1
);

CREATE TABLE serialnumber (
    Id int NOT NULL PRIMARY KEY,
    itemid nvarchar(50) NOT NULL,
    batchno nvarchar(50) NULL,
    xnumber nvarchar(100) NOT NULL,
    cardcode nvarchar(100) NOT NULL,
    x1 bit NOT NULL DEFAULT 0,
    x2 bit NOT NULL DEFAULT 0,
    customername nvarchar(200) NULL,
    customeraccount nvarchar(50) NULL,
    ddate nvarchar(20) NULL,
    androidid nvarchar(100) NOT NULL DEFAULT '0',
    conflict int NOT NULL DEFAULT 0
);

-- Hotspot cards: 1 Id, 4 vusername, 5 vpassword (the card code)
CREATE TABLE hotspot (
    Id int NOT NULL PRIMARY KEY,
    profile nvarchar(100) NULL,
    cardvalue decimal(18, 2) NOT NULL DEFAULT 1,
    vusername nvarchar(100) NOT NULL,
    vpassword nvarchar(100) NOT NULL,
    x1 bit NOT NULL DEFAULT 0,
    x2 bit NOT NULL DEFAULT 0,
    customername nvarchar(200) NULL,
    customeraccount nvarchar(50) NULL,
    ddate nvarchar(20) NULL,
    androidid nvarchar(100) NOT NULL DEFAULT '0',
    conflict int NOT NULL DEFAULT 0
);

-- Videos on demand and live channels (vedrolocation = the stream's URL), and the videos bought:
-- tbl_vod_purchase 2 customerid
CREATE TABLE tbl_vod (
    Id int NOT NULL PRIMARY KEY,
    videoname nvarchar(200) NOT NULL,
    videoimage nvarchar(300) NULL,
    vedrolocation nvarchar(300) NOT NULL,
    price decimal(18, 2) NOT NULL
);

CREATE TABLE tbl_channels (
    Id int NOT NULL PRIMARY KEY,
    videoname nvarchar(200) NOT NULL,
    videoimage nvarchar(300) NULL,
    vedrolocation nvarchar(300) NOT NULL,
    price decimal(18, 2) NOT NULL
);

CREATE TABLE tbl_vod_purchase (
    Id int IDENTITY(1, 1) NOT NULL PRIMARY KEY,
    customerid nvarchar(50) NOT NULL,
    videoid int NOT NULL,
    price decimal(18, 2) NOT NULL
);

-- The labels the screens read (column 2 English, column 3 Arabic)
INSERT INTO tbl_labels (Id, labelenglish, labelarabic) VALUES
(1, N'Username', N'اسم المستخدم'),
(2, N'Password', N'كلمة المرور'),
(4, N'First Name', N'الاسم الأول'),
(5, N'Father''s Name', N'اسم الأب'),
(6, N'Last Name', N'اللقب'),
(7, N'City', N'المدينة'),
(8, N'Street', N'الشارع'),
(9, N'Mobile Number', N'رقم الهاتف المحمول'),
(10, N'Chosen Plan', N'الباقة المختارة'),
(12, N'Buy', N'شراء'),
(13, N'Print', N'طباعة'),
(14, N'Send by Email', N'إرسال بالبريد الإلكتروني'),
(15, N'Send SMS', N'إرسال رسالة نصية'),
(16, N'Connect Printer', N'توصيل الطابعة'),
(17, N'Refer a Friend', N'دعوة صديق'),
(23, N'Submit', N'إرسال'),
(24, N'Check', N'تحقق'),
(25, N'Voucher ID', N'رقم القسيمة'),
(26, N'Customer ID', N'رقم الزبون'),
(27, N'Email Address', N'البريد الإلكتروني'),
(28, N'Amount', N'المبلغ'),
(31, N'You have no access to this service', N'ليس لديك صلاحية لهذه الخدمة'),
(35, N'Building', N'المبنى'),
(36, N'Apply for a Package', N'طلب باقة'),
(37, N'Credit Transfer', N'تحويل رصيد'),
(38, N'Customer Name', N'اسم الزبون'),
(39, N'Forgot Password', N'نسيت كلمة المرور'),
(40, N'Redeem Voucher', N'استرداد قسيمة'),
(41, N'Voucher Code', N'رمز القسيمة'),
(42, N'Receipt No.', N'رقم الإيصال'),
(43, N'Serial No.', N'الرقم التسلسلي');

-- Menu categories and items: 1 speed test, 2 redeem voucher, 3 credit transfer, 4 video on
-- demand, 5 certified outlets, 6 hotspot cards, 7 refer a friend, 8 residential vouchers,
-- 9 packages, 10 store, 11 live channels, 12 customer login, 13 reseller login, 14 chat
INSERT INTO MaincategoryEnglish (Id, Maincategory, url, main) VALUES
(1, N'Account', NULL, N'1'),
(2, N'Internet', NULL, N'2'),
(3, N'Vouchers', NULL, N'3'),
(4, N'Entertainment', NULL, N'4'),
(5, N'Shop and Services', NULL, N'5');

INSERT INTO Maincategoryarabic (Id, Maincategory, url, main) VALUES
(1, N'الحساب', NULL, N'1'),
(2, N'الإنترنت', NULL, N'2'),
(3, N'القسائم', NULL, N'3'),
(4, N'الترفيه', NULL, N'4'),
(5, N'المتجر والخدمات', NULL, N'5');

INSERT INTO menuenglish (Id, name, url, category) VALUES
(N'1', N'Speed Test', NULL, N'2'),
(N'2', N'Redeem Voucher', NULL, N'3'),
(N'3', N'Credit Transfer', NULL, N'5'),
(N'4', N'Video on Demand', NULL, N'4'),
(N'5', N'Certified Outlets', NULL, N'2'),
(N'6', N'Hotspot Cards', NULL, N'3'),
(N'7', N'Refer a Friend', NULL, N'5'),
(N'8', N'Residential Vouchers', NULL, N'3'),
(N'9', N'Packages', NULL, N'2'),
(N'10', N'Store', NULL, N'5'),
(N'11', N'Live Channels', NULL, N'4'),
(N'12', N'Customer Login', NULL, N'1'),
(N'13', N'Reseller Login', NULL, N'1'),
(N'14', N'Chat', NULL, N'1');

INSERT INTO menuarabic (Id, name, url, category) VALUES
(N'1', N'اختبار السرعة', NULL, N'2'),
(N'2', N'استرداد قسيمة', NULL, N'3'),
(N'3', N'تحويل رصيد', NULL, N'5'),
(N'4', N'الفيديو حسب الطلب', NULL, N'4'),
(N'5', N'نقاط البيع المعتمدة', NULL, N'2'),
(N'6', N'بطاقات الهوتسبوت', NULL, N'3'),
(N'7', N'دعوة صديق', NULL, N'5'),
(N'8', N'قسائم الإنترنت المنزلي', NULL, N'3'),
(N'9', N'الباقات', NULL, N'2'),
(N'10', N'المتجر', NULL, N'5'),
(N'11', N'القنوات المباشرة', NULL, N'4'),
(N'12', N'دخول الزبائن', NULL, N'1'),
(N'13', N'دخول الموزعين', NULL, N'1'),
(N'14', N'المحادثة', NULL, N'1');

-- The titles of the three package groups (Package_cat 'OPEN VALID PACKAGE', 'INFINITY PACKAGE',
-- 'MONTHLY PACKAGE')
INSERT INTO tbl_packages_cat (Id, title, titlearabic) VALUES
(1, N'Open Validity Packages', N'باقات مفتوحة الصلاحية'),
(2, N'Infinity Packages', N'باقات بلا حدود'),
(3, N'Monthly Packages', N'الباقات الشهرية');
